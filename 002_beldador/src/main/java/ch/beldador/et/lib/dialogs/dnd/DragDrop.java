package ch.beldador.et.lib.dialogs.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JComponent;

/**
 * Nimmt Dateien an, die über eine Komponente gezogen und dort abgelegt werden.
 */
public final class DragDrop {

	private DragDrop() {
	}

	/**
	 * @param accept beim Hereinziehen: werden die Dateien angenommen? (null, wenn das System sie erst beim Ablegen nennt)
	 * @param drop die abgelegten Dateien
	 * @param exit die Dateien wurden wieder hinausgezogen
	 */
	public static void install(JComponent component, Predicate<List<Path>> accept, Consumer<List<Path>> drop, Runnable exit) {
		new DropTarget(component, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
			@Override
			public void dragEnter(DropTargetDragEvent event) {
				List<Path> files = null;
				try {
					files = paths(event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor));
				} catch (Exception e) {
					// erst beim Ablegen lesbar
				}
				if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor) && accept.test(files)) {
					event.acceptDrag(DnDConstants.ACTION_COPY);
				} else {
					event.rejectDrag();
				}
			}

			@Override
			public void dragExit(DropTargetEvent event) {
				exit.run();
			}

			@Override
			public void drop(DropTargetDropEvent event) {
				event.acceptDrop(DnDConstants.ACTION_COPY);
				try {
					drop.accept(paths(event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)));
					event.dropComplete(true);
				} catch (Exception e) {
					event.dropComplete(false);
					exit.run();
				}
			}
		}, true);
	}

	@SuppressWarnings("unchecked")
	private static List<Path> paths(Object files) {
		return ((List<File>) files).stream().map(File::toPath).collect(Collectors.toList());
	}
}
