/*
 * Shows the result of a price-list search as three linked tables (companies, their valors, and the
 * yields of the selected valor) plus a remarks pane under them. Selecting a company reloads the
 * valor table and selects its first row. Selecting a valor reloads the yields, updates the owning
 * dialog's OK button, loads the remark (underlining its first http(s) URL so that a click opens
 * it) and passes the valor to an optional handler. Both listeners defer their work to the event
 * queue and use the shared timestamps timeGesellschaft and timeValor to drop stale updates.
 * einrichten explains an empty or failed search and sets the dialog result to false, while
 * abrechnen copies the selection into kld and opens a follow-up entry page.
 */
package ch.beldador.et.lib.kursliste;

import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.table.TableWidget;
import ch.beldador.compos.NumberValue;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.input.ValueLabel;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.SystemCommands;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.logging.Log;
import ch.beldador.compos.table.TableModelBase;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The shared Kurslistendaten kld is changed in two places: the constructor sets its decimal
 * counts, and abrechnen writes the chosen valor, titles and entry data into it.
 */
public class PnlKursliste extends ActionSets {

	final TableWidget<Gesellschaft> tblGesellschaft = new TableWidget<>();
	final TableWidget<Valor> tblValor = new TableWidget<>();
	final TableWidget<Ertrag> tblErtrag = new TableWidget<>();

	/**
	 * Source of every row shown. getGesellschaften is called once by the company model and again
	 * by einrichten to find out why a search gave nothing.
	 */
	final KLSearchResult adapter;
	/**
	 * Optional. When set, each valor selection is passed to it, and abrechnen fills kld but opens
	 * no dialog.
	 */
	private Consumer<Valor> valorSelectionHandler;

	/**
	 * Set to true only in einrichten, after the "not found" notice for a search with no companies.
	 */
	private boolean keineWSvorhanden = false;


	public final Kurslistendaten kld;
	final JEditorPane txtBemerkung = new JEditorPane();

	final Pattern patternHTML = Pattern.compile("\\b(https?://\\S+)");
	/**
	 * First URL of the remark now shown, or null when the remark has none. The pane's click
	 * handler opens it.
	 */
	String currentURL = null;

	private final JPanel pnlBemerkung = new JPanel();
	private final JLabel lblBemTitle = new JLabel();

	/**
	 * Any exception from the lookup gives -1, so callers test for -1 instead of catching.
	 */
	public int getGesellschaftId() {
		try {
			return tblGesellschaft.getTableModel().lst.get(tblGesellschaft.getSelectedRow()).id;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * setMask enables OK only when this returns more than -1.
	 */
	public int getValorNr() {
		try {
			return tblValor.getTableModel().lst.get(tblValor.getSelectedRow()).valorNr;
		} catch (Exception ex) {
			return -1;
		}
	}
	
	public int getSequenzNr() {
		try {
			return tblValor.getTableModel().lst.get(tblValor.getSelectedRow()).sequenzNr;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Runs the search through the shared Kursliste adapter with the valor number, ISIN, title and
	 * data types from klData, then hands the result to the main constructor.
	 */
	public PnlKursliste(Kurslistendaten klData) {
		this(klData,
				Kursliste.getKLAdapter().search(klData.valorNr, klData.isin, klData.titel1, klData.getKlDataTypes()));
	}

	/**
	 * Each accepted selection event stores its time in milliseconds here. A deferred task from an
	 * older event compares its own time and quits. For example, with events at 1000 and 1005 the
	 * task from 1000 sees 1005 and returns. An event in the same millisecond as the last accepted
	 * one is dropped because the time must be strictly greater.
	 */
	volatile long timeGesellschaft = 0;
	volatile long timeValor = 0;

	public PnlKursliste(Kurslistendaten klData, KLSearchResult searchResult) {
		// The wait cursor stays up for the whole build, including the company query in the table
		// model, and is hidden in finally even if building fails.
		CompoLib.showWaitCursor();
		try {
			kld = klData;
			if (klData.getKlDataTypes().contains(KLDataType.SHARE)) {
				klData.decAnz = 2;
			} 
			// FUND is checked after SHARE, so when both types are present the FUND values win:
			// decAnz 3 and decStw 3. decStw sets the decimals of the valor table's Steuerwert
			// column.
			if (klData.getKlDataTypes().contains(KLDataType.FUND)) {
				klData.decAnz = 3;
				klData.decStw = 3;
			} 
				

			adapter = searchResult;
			ValueLabel valueLabel;
			{
				this.setPreferredSize(new Dimension(AppUtils.scaleInt(760), AppUtils.scaleInt(500)));
				// Rows of the main grid: 0 company count, 1 companies, 2 valors, 3 yields, 4
				// remark title, 5 remark pane. Every table row has weighty 1.0.
				final GridBagLayout mainpnlGridBag1 = new GridBagLayout();
				setLayout(mainpnlGridBag1);

				{
					final JPanel pnlAnzahl = new JPanel();
					final FlowLayout pnlAnzahlFlowLayout = new FlowLayout();
					pnlAnzahlFlowLayout.setAlignment(FlowLayout.RIGHT);
					pnlAnzahl.setLayout(pnlAnzahlFlowLayout);
					GridBagConstraints c = new GridBagConstraints();
					c.fill = GridBagConstraints.HORIZONTAL;
					c.anchor = GridBagConstraints.NORTHWEST;
					c.weightx = 1.0;
					c.gridy = 0;
					c.gridx = 0;

					
					add(pnlAnzahl, c);

					final JLabel label = new JLabel();
					pnlAnzahl.add(label);
					label.setText("Anzahl Gesellschaften");

					// Filled with the company row count at the end of the constructor, after the
					// company model has loaded.
					valueLabel = new ValueLabel();
					valueLabel.setHorizontalAlignment(SwingConstants.CENTER);
					final Dimension prefSize = new Dimension(AppUtils.scaleInt(40), AppUtils.scaleInt(20));
					valueLabel.setPreferredSize(prefSize);
					pnlAnzahl.add(valueLabel);
					{
						final JPanel tabPane = new JPanel();
						final GridBagLayout tabPaneGridBagLayout = new GridBagLayout();
						tabPane.setLayout(tabPaneGridBagLayout);
						GridBagConstraints c2 = new GridBagConstraints();
						c2.weighty = 1.0;
						c2.fill = GridBagConstraints.BOTH;
						c2.anchor = GridBagConstraints.NORTHWEST;
						c2.weightx = 1.0;
						c2.gridy = 1;
						c2.gridx = 0;

						
						this.add(tabPane, c2);

						{
							final JLabel label_1 = new JLabel();
							AppUtils.styleLabel(label_1);
							label_1.setText("Gesellschaft");
							final GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
							gridBagConstraints_3.weighty = 0.0;
							gridBagConstraints_3.fill = GridBagConstraints.HORIZONTAL;
							gridBagConstraints_3.anchor = GridBagConstraints.NORTHWEST;
							gridBagConstraints_3.weightx = 1.0;
							gridBagConstraints_3.gridx = 0;
							gridBagConstraints_3.gridy = 0;
							gridBagConstraints_3.insets = new Insets(0, 0, 0, 0);
							tabPane.add(label_1, gridBagConstraints_3);
						}
						{
							final JScrollPane scrollPane = new JScrollPane();
							final GridBagConstraints gridBagConstraints = new GridBagConstraints();
							gridBagConstraints.weighty = 1.0;
							gridBagConstraints.fill = GridBagConstraints.BOTH;
							gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
							gridBagConstraints.weightx = 1.0;
							gridBagConstraints.gridx = 0;
							gridBagConstraints.gridy = 1;
							gridBagConstraints.insets = new Insets(0, 0, 0, 0);
							tabPane.add(scrollPane, gridBagConstraints);
							tblGesellschaft.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
							tblGesellschaft.setDoubleBuffered(true);
							scrollPane.setViewportView(tblGesellschaft);
							// Creating this model queries the adapter for the companies, so the
							// table is full before the listeners are attached.
							tblGesellschaft.setModel(new GesellschaftTableModel());

						}
					}

					{
						final JPanel tabPane_1 = new JPanel();
						final GridBagLayout tabPane_1GridBagLayout = new GridBagLayout();
						tabPane_1.setLayout(tabPane_1GridBagLayout);
						GridBagConstraints constraints = new GridBagConstraints();
						constraints.weighty = 1.0;
						constraints.fill = GridBagConstraints.BOTH;
						constraints.anchor = GridBagConstraints.NORTHWEST;
						constraints.weightx = 1.0;
						constraints.gridy = 2;
						constraints.gridx = 0;

						this.add(tabPane_1, constraints);
						{
							final JLabel label_2 = new JLabel();
							AppUtils.styleLabel(label_2);
							label_2.setText(" Valor");
							final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
							gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
							gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
							gridBagConstraints_1.weightx = 1.0;
							gridBagConstraints_1.gridy = 0;
							gridBagConstraints_1.gridx = 0;
							tabPane_1.add(label_2, gridBagConstraints_1);
						}
						{
							final JScrollPane scrollPane_1 = new JScrollPane();
							scrollPane_1.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
							final GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
							gridBagConstraints_4.weighty = 1.0;
							gridBagConstraints_4.insets = new Insets(0, 0, 0, 0);
							gridBagConstraints_4.fill = GridBagConstraints.BOTH;
							gridBagConstraints_4.anchor = GridBagConstraints.NORTHWEST;
							gridBagConstraints_4.weightx = 1.0;
							gridBagConstraints_4.gridy = 1;
							gridBagConstraints_4.gridx = 0;
							tabPane_1.add(scrollPane_1, gridBagConstraints_4);
							tblValor.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
							tblValor.setDoubleBuffered(true);
							scrollPane_1.setViewportView(tblValor);
							// Starts empty and is filled only when a company is selected.
							tblValor.setModel(new ValorTableModel());
						}

					}

					{
						final JPanel pnlErtrag = new JPanel();
						final GridBagLayout pnlErtragGridBagLayout = new GridBagLayout();
						pnlErtrag.setLayout(pnlErtragGridBagLayout);
						GridBagConstraints constraints = new GridBagConstraints();
						constraints.insets = new Insets(0, 0, 0, 0);
						constraints.fill = GridBagConstraints.BOTH;
						constraints.anchor = GridBagConstraints.NORTHWEST;
						constraints.weightx = 1.0;
						constraints.weighty = 1.0;
						constraints.gridy = 3;
						constraints.gridx = 0;

						this.add(pnlErtrag, constraints);
						{
							final JLabel label_3 = new JLabel();
							AppUtils.styleLabel(label_3);
							label_3.setText("Erträge");
							final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
							gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
							gridBagConstraints_1.anchor = GridBagConstraints.WEST;
							gridBagConstraints_1.weightx = 1.0;
							gridBagConstraints_1.gridy = 0;
							gridBagConstraints_1.gridx = 0;
							pnlErtrag.add(label_3, gridBagConstraints_1);
						}
						{
							final JScrollPane scrollPane_2 = new JScrollPane();
							scrollPane_2.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
							final GridBagConstraints errtragGridBagConstraints = new GridBagConstraints();
							errtragGridBagConstraints.weighty = 1.0;
							errtragGridBagConstraints.fill = GridBagConstraints.BOTH;
							errtragGridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
							errtragGridBagConstraints.weightx = 1.0;
							errtragGridBagConstraints.gridy = 1;
							errtragGridBagConstraints.gridx = 0;
							pnlErtrag.add(scrollPane_2, errtragGridBagConstraints);
							tblErtrag.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
							tblErtrag.setDoubleBuffered(true);
							scrollPane_2.setViewportView(tblErtrag);
							// Starts empty and is filled only when a valor is selected.
							tblErtrag.setModel(new ErtragTableModel());
						}

					}

				}

				{
					
					final FlowLayout flowLayout_1 = new FlowLayout();
					flowLayout_1.setAlignment(FlowLayout.RIGHT);
				}
				{
					GridBagConstraints c2 = new GridBagConstraints();
					c2.gridy = 4;
					c2.gridx = 0;
					c2.weightx = 1.0;
					c2.anchor = GridBagConstraints.WEST;

					this.add(lblBemTitle, c2);

					lblBemTitle.setText("Bemerkungen");
					AppUtils.styleLabel(lblBemTitle);
				}

				{
					GridBagConstraints c1 = new GridBagConstraints();
					c1.fill = GridBagConstraints.BOTH;
					c1.weightx = 1.0;
					// A weighty of 0.4 against 1.0 for the tables gives the remarks pane a smaller
					// share of any extra height.
					c1.weighty = 0.4;
					c1.gridy = 5;
					c1.gridx = 0;
					c1.insets = new Insets( 0,  0,  10,  0);
					this.add(pnlBemerkung, c1);
				}
				pnlBemerkung.setLayout(new GridBagLayout());

				GridBagConstraints c1 = new GridBagConstraints();
				c1.fill = GridBagConstraints.BOTH;
				c1.gridy = 0;
				c1.gridx = 0;
				c1.weighty = 1.0;
				c1.weightx = 1.0;

				var scrollPane_4 = new JScrollPane();

				pnlBemerkung.add(scrollPane_4, c1);
				scrollPane_4.setBorder(null);

				// Read-only. The mouse listener opens currentURL on a click anywhere in the pane,
				// not only on the underlined text.
				txtBemerkung.setEditable(false);
				txtBemerkung.setDoubleBuffered(true);
				txtBemerkung.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						if (currentURL != null) {
							SystemCommands.open(currentURL);
						}
					}
				});
				scrollPane_4.getViewport().add(txtBemerkung);
				scrollPane_4.setMinimumSize(new Dimension(200, AppUtils.scaleInt(50)));
			}

			pnlBemerkung.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			pnlBemerkung.setBackground(Color.WHITE);
			// Shows the number of companies loaded by the model, for example "3".
			valueLabel.setText(Integer.toString(tblGesellschaft.getModel().getRowCount()));
			// Must run after all three models exist, because the listeners it adds and the first
			// selection it makes use all of them.
			setCompos();

		} finally {
			CompoLib.hideWaitCursor();
		}

	}

	/**
	 * Registers both selection listeners, then selects the first company. That sets off the chain
	 * company → first valor → yields and remark.
	 */
	void setCompos() {

		tblGesellschaft.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public synchronized void valueChanged(ListSelectionEvent e) {
				// Only the final event of a selection change is handled. Intermediate adjusting
				// events would start needless reloads.
				if (e.getValueIsAdjusting()) {
					return;
				}

				final long time = System.currentTimeMillis();

				if (time > timeGesellschaft) {
					timeGesellschaft = time;
				} else {
					return;
				}

				// The reload runs later on the event queue, so the stale check inside compares
				// against any newer event recorded by then.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						if (time < timeGesellschaft) {
							return;
						}

						((ValorTableModel) tblValor.getModel()).refresh();
						// Selecting the first valor fires the valor listener, which loads that
						// valor's yields and remark.
						tblValor.getSelectionModel().setSelectionInterval(0, 0);
						txtBemerkung.setCaretPosition(0);
					}
				});
			}
		});

		tblValor.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public synchronized void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}

				final long time = System.currentTimeMillis();

				if (time > timeValor) {
					timeValor = time;
				} else {
					return;
				}

				// HTML body prefix with a scaled font size. At scale factor 1, scaleInt(12) gives
				// "font-size:12pt".
				String init = "<body style=\"font-family:sans-serif,helvetica,verdana,arial; font-size:"
						+ AppUtils.scaleInt(12) + "pt;\" >";
				try {
					// A "loading" placeholder is shown at once while the real remark is fetched in
					// the deferred task. Rendering errors here are ignored.
					txtBemerkung.setContentType("text/html");
					txtBemerkung.setText("<html>" + init
							+ "<center><font color=\"#404040\">Bemerkungen werden geladen.</font></center></body></html>");
					txtBemerkung.repaint();
					txtBemerkung.setCaretPosition(0);
				} catch (Throwable t) {
					// we ignore that.
				}
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						// The task re-reads the volatile timeValor before each costly step (yield
						// reload, OK update, valor lookup, remark fetch) and stops as soon as a
						// newer valor event has been recorded.
						if (time < timeValor) {
							return;
						}

						((ErtragTableModel) tblErtrag.getModel()).refresh();

						if (time < timeValor) {
							return;
						}

						setMask();

						if (time < timeValor) {
							return;
						}

						try {
							// If no valor row resolves, the outer catch empties the pane and the
							// handler is not called.
							Valor val = ((ValorTableModel) tblValor.getModel()).lst.get(tblValor.getSelectedRow());

							if (time < timeValor) {
								return;
							}

							String bemerkung = adapter.getBemerkung(val).trim();

							if (time < timeValor) {
								return;
							}

							try {
								// The placeholder is set again because the pane may have been
								// switched to text/plain by an earlier valor without a URL.
								txtBemerkung.setContentType("text/html");
								txtBemerkung.setText("<html>" + init
										+ "<center><font color=\"#404040\">Bemerkungen werden geladen.</font></center></body></html>");
								txtBemerkung.repaint();
								txtBemerkung.setCaretPosition(0);

								Matcher matcher = patternHTML.matcher(bemerkung);

								if (matcher.find()) {
									currentURL = matcher.group(1);
									txtBemerkung.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
									txtBemerkung.setContentType("text/html");
									String content = bemerkung.replaceAll("\n", "<br>\n").replaceAll(Pattern.quote(currentURL), "<u style='color:blue;'>" + currentURL + "</u>");
									bemerkung = "<html>" + init + content + "</body></html>";
									txtBemerkung.setToolTipText("URL in Browser öffnen: " + currentURL);
								} else {
									// Without a URL the remark is shown as plain text in the
									// default font with a text cursor and no tooltip, and clearing
									// currentURL makes clicks do nothing.
									currentURL = null;
									txtBemerkung.setContentType("text/plain");
									txtBemerkung.setFont(CompoLib.getDefaultFont());
									txtBemerkung.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
									txtBemerkung.setToolTipText(null);
								}

								txtBemerkung.setText(bemerkung);
								txtBemerkung.repaint();
								txtBemerkung.setCaretPosition(0);

							} catch (Exception e) {
								// A failure while rendering only empties the pane. The handler
								// below is still called with the valor.
								txtBemerkung.setText("");
							}

							// The handler gets the Valor after its yields and remark have been
							// loaded.
							if (null != valorSelectionHandler) {
								valorSelectionHandler.accept(val);
							}

						} catch (Exception e) {
							txtBemerkung.setText("");
						}
					}
				});

			}
		});

		// Starts the selection cascade. Any exception is swallowed, so a panel with no companies
		// still finishes building.
		try {
			tblGesellschaft.getSelectionModel().setSelectionInterval(0, 0);
		} catch (Exception dummy) {
		}
		// Runs at once, before the deferred refreshes. Each later valor selection calls setMask
		// again.
		setMask();
	}

	/**
	 * Only a DlgKursliste parent is touched. Its OK button is enabled exactly when getValorNr
	 * finds a selected valor.
	 */
	void setMask() {
		if (null != parentWin && parentWin instanceof DlgKursliste) {
			((DlgKursliste) parentWin).setBtnOKEnabled(getValorNr() > -1);
		}
	}

	/**
	 * Single-column model whose rows come from the adapter once, in the constructor. The three
	 * KLSearchResult exceptions are silent here because einrichten repeats the query and reports
	 * them. Any other exception is logged.
	 */
	class GesellschaftTableModel extends TableModelBase<Gesellschaft> {

		public GesellschaftTableModel() {
			columns = new String[] { "Bezeichnung" };
			colWidths = new int[] { 60 };
			colAligns = new int[] { SwingConstants.LEFT };
			try {

				lst = adapter.getGesellschaften();
			} catch (KLSearchResult.KLConnectionException ex1) {

			} catch (KLSearchResult.FalscheGruppeException e) {

			} catch (KLSearchResult.ZuVieleResultateException e) {

			} catch (Exception e) {
				Log.error("Kursliste: Das Suchresultat kann nicht angezeigt werden.", e);
			}
		}

		public Object getValueAt(Gesellschaft row, int col) {
			switch (col) {
			case 0:
				// The company's toString text is the only value shown.
				return row.toString();
			default:
				return null;
			}
		}
	}

	/**
	 * Nine columns, with widths in the same order as the headers. All of them are left-aligned.
	 */
	class ValorTableModel extends TableModelBase<Valor> {

		public ValorTableModel() {
			columns = new String[] { "Valor-Nr.", "Art", "Währung", "Nominal", "Steuerwert", "Zins", "Ausgabe", "Verfall", "Bezeichnung" };
			colWidths = new int[] { 8, 14, 7, 6, 8, 4, 8, 8, 23 };
			colAligns = new int[] { SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT,
					SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT,
					SwingConstants.LEFT };
			try {
				// An empty list, so the table shows no rows until refresh runs for a selected
				// company.
				lst = new RecordList<Valor>() {
				};
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Replaces the rows with the valors of the selected company. On any exception the previous
		 * list stays. Thread.interrupted() also clears the thread's interrupt flag. When the flag
		 * was set, the return inside finally skips the change notice.
		 */
		public void refresh() {
			try {
				CompoLib.showWaitCursor();
				Gesellschaft gw = tblGesellschaft.getTableModel().lst.get(tblGesellschaft.getSelectedRow());
				lst = adapter.getValoren(gw);
			} catch (Exception ex) {
				// do nothing
			} finally {
				CompoLib.hideWaitCursor();
				if (Thread.interrupted()) {
					return;
				}
				fireTableDataChanged();
			}

		}

		/**
		 * Column 0 turns the number into a string, column 3 formats the nominal with grouping and
		 * 0 decimals, column 4 wraps the tax value with kld.decStw decimals, and column 5 boxes
		 * the rate. Unknown columns give null.
		 */
		public Object getValueAt(Valor row, int col) {
			try {
				switch (col) {
				case 0:
					return "" + row.valorNr;
				case 1:
					return row.unterArtBez;
				case 2:
					return row.waehrung;
				case 3:
					return CompoLib.formatGrouped(row.nominal, 0);
				case 4:
					return new NumberValue(row.steuerwert, kld.decStw);
				case 5:
					return new Double(row.zins);
				case 6:
					return row.ausgabedatum;
				case 7:
					return row.verfalldatum;
				case 8:
					return row.bezeichnung;
				}
			} catch (IndexOutOfBoundsException ex) {
				return "out of bounds.";
			}
			return null;
		}
	}

	/**
	 * Five yield columns. The two amount columns are right-aligned.
	 */
	class ErtragTableModel extends TableModelBase<Ertrag> {

		public ErtragTableModel() {
			try {
				columns = new String[] { "Ex-Datum", "zahlbar", "Brutto FW", "steuerbar", "Bemerkung" };
				colWidths = new int[] { 8, 8, 12, 12, 40 };
				colAligns = new int[] { SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.RIGHT, SwingConstants.LEFT };
			} catch (Exception e) {
				e.printStackTrace();
			}
			lst = new RecordList<Ertrag>() {
			};
		}

		/**
		 * Unlike the valor refresh, this fires the change notice in finally on every path, so the
		 * table repaints even when the lookup fails and the old rows stay.
		 */
		public void refresh() {
			try {
				CompoLib.showWaitCursor();
				Valor val = tblValor.getTableModel().lst.get(tblValor.getSelectedRow());
				lst = adapter.getErtraege(val);

			} catch (Exception ex) {
			} finally {
				fireTableDataChanged();
				CompoLib.hideWaitCursor();
			}

		}

		/**
		 * Expert mode shows more decimals: gross 4 instead of 2, taxable 5 instead of 3.
		 */
		public Object getValueAt(Ertrag row, int col) {
			try {
				switch (col) {
				case 0:
					return row.exDatum;
				case 1:
					return row.zahlbar;
				case 2:
					if (AppUtils.getGlobals().isExpertMode()) {
						return new NumberValue(row.brutto, 4);
					} else {
						return new NumberValue(row.brutto, 2);
					}
				case 3:
					if (AppUtils.getGlobals().isExpertMode()) {
						return new NumberValue(row.steuerbar, 5);
					} else {
						return new NumberValue(row.steuerbar, 3);
					}
				case 4:
					return row.bemerkung;
				}
			} catch (IndexOutOfBoundsException ex) {
				return "out of bounds.";
			}
			return null;
		}
	}

	/**
	 * First tries to focus the valor table and select its first row. Only when that throws does it
	 * query the adapter again to explain why.
	 */
	@Override
	public void einrichten() {

		try {
			tblValor.requestFocusInWindow();
			tblValor.setRowSelectionInterval(0, 0);

		} catch (Exception dummy) {

			try {
				String message = null;

				int anz = 0;
				try {
					// Repeating the company query either yields the count or throws the specific
					// exception that tells which message to show.
					anz = adapter.getGesellschaften().size();
				} catch (KLSearchResult.FalscheGruppeException e1) {

					// The search found results, but only under other security types. A styled
					// dialog lists those types in bold.
					Set<KLDataType> gruppen = e1.getGruppen();

					String a = "Ein dem Suchkriterium entsprechendes Ergebnis finden Sie\nunter ";
					String b = (gruppen.size() == 1 ? "der Wertschriftenart\n\n" : "den Wertschriftenarten\n\n");
					String c = "\n\nBitte prüfen Sie deshalb, ob Sie die richtige Wertschriftenart\nausgewählt haben.";

					// The dialog's own message area is swapped for a styled JTextPane below, so
					// the message passed here is never shown.
					MessageDialog md = new MessageDialog(parentWin, "xxx", "Kursliste", 3,
							DialogListener.OK, false);

					SimpleAttributeSet attr1 = new SimpleAttributeSet();
					SimpleAttributeSet attr2 = new SimpleAttributeSet();
					StyleConstants.setBold(attr2, true);

					// The text pane takes the message area's place in the same parent panel.
					JPanel contentPane = (JPanel) md.messageArea.getParent();
					contentPane.remove(md.messageArea);
					JTextPane msgPane = new JTextPane();
					msgPane.setBackground(null);
					contentPane.add(msgPane);
					msgPane.setEditable(false);
					msgPane.setDoubleBuffered(true);
					msgPane.setFocusable(false);

					// Type names joined with ", ", for example two types give "A, B". The b text
					// uses the singular wording only when there is exactly one type.
					StringBuilder typeList = new StringBuilder();
					for (KLDataType dt : gruppen) {
						if (typeList.length() > 0) {
							typeList.append(", ");
						}
						typeList.append(dt.getBezeichnung());
					}

					DefaultStyledDocument doc = (DefaultStyledDocument) msgPane.getDocument();
					msgPane.setMaximumSize(new Dimension(200, 600));
					try {
						// The document is cleared, then filled in order: intro, wording for one or
						// more types, the bold type list, closing request.
						doc.remove(0, doc.getLength());
						doc.insertString(doc.getLength(), a, attr1);
						doc.insertString(doc.getLength(), b, attr1);
						doc.insertString(doc.getLength(), typeList.toString(), attr2);
						doc.insertString(doc.getLength(), c, attr1);
					} catch (BadLocationException ex) {
					}

					md.pack();
					md.setLocationRelativeTo(parentWin);
					md.setVisible(true);

					((DetailDialog) parentWin).result = false;
					// Each failure branch sets the DetailDialog result to false and leaves at
					// once. The cast assumes parentWin is a DetailDialog.
					return;
				} catch (KLSearchResult.KLConnectionException e1) {
					// The connection error text includes the exception's localized message.
					String errorText = "Keine Verbindung zur Datenbank: \n" + e1.getLocalizedMessage();
					MessageDialog.showError(errorText);

					((DetailDialog) parentWin).result = false;
					return;
				} catch (KLSearchResult.ZuVieleResultateException e1) {
					String errorText = "Mit dem eingegebenen Suchbegriff wurden zu viele Titel gefunden. Bitte präzisieren Sie Ihre Eingabe und versuchen Sie es nochmals. Falls der Titel nicht gefunden wird, müssen Sie alle notwendigen Angaben aufgrund der Bankunterlagen selbst erfassen";
					MessageDialog.showNotice(parentWin, errorText);

					((DetailDialog) parentWin).result = false;
					return;
				} catch (KLSearchResult.NichtPubliziertException e1) {
					try {
						String errorText = "Der gesuchte Titel ist nicht publiziert. Bitte erfassen Sie alle notwendigen Angaben selbst aufgrund der Bankunterlagen.";
						// If showing this notice throws, the branch falls through to the count
						// check below with anz still 0.
						MessageDialog.showNotice(parentWin, errorText);
						((DetailDialog) parentWin).result = false;
						return;

					} catch (Exception e2) {
					}
				}
				// Expert mode only chooses the wording of the "not found" message.
				boolean t = AppUtils.getGlobals().isExpertMode();
				// With no companies there are three messages: a generic one when neither a valor
				// number above 0 nor an ISIN was given, otherwise an expert or a normal hint. With
				// one or more companies the method returns and leaves the dialog result unchanged.
				if (anz < 1) {
					try {
						if (kld.valorNr <= 0 && AppUtils.isNullOrEmpty(kld.isin)) {
							message = "Der gesuchte Eintrag wurde in der Kursliste nicht gefunden. Bitte überprüfen Sie Ihre Eingabe.";
						} else if (t) {
							message = "Die gesuchte Valor- resp. ISIN-Nummer existiert so nicht. "
									+ "Bitte überprüfen Sie Ihre Eingabe (allfällige bankinterne Ergänzungen weglassen) "
									+ "und versuchen Sie es nochmals, eventuell auch durch Suche mittels Gesellschaftsnamen. "
									+ "Falls der Titel nicht gefunden wird, müssen Sie alle notwendigen Angaben "
									+ "aufgrund der Bankunterlagen selbst erfassen.";
						} else {
							message = "Die eingegebene Valoren- bzw. ISIN-Nummer wurde in der Kursliste nicht gefunden. "
									+ "Bitte überprüfen Sie Ihre Eingabe (allfällige bankinterne Ergänzungen weglassen) "
									+ "und versuchen Sie es erneut. "
									+ "Auch die Suche mittels Gesellschaftsnamen ist möglich. "
									+ "Falls der Titel nicht gefunden wird, erfassen Sie die Felder manuell "
									+ "anhand Ihren Unterlagen (z.B. Bankbeleg).";
						}
						MessageDialog.showNotice(parentWin, message);
						
						keineWSvorhanden = true;
					} catch (Exception e) {
					}

					((DetailDialog) parentWin).result = false;
					return;

				}

			} finally {
			}

		}

	}

	@Override
	public void smartPack() {
		// Repacks the owning window to the preferred sizes, if there is one.
		if (parentWin != null) {
			parentWin.pack();
		}

	}

	/**
	 * Returns false unless both a valor and a company resolve from the current selection. The
	 * valor is looked up first.
	 */
	@Override
	public boolean abrechnen() {

		RecordList<Valor> valList = tblValor.getTableModel().lst;

		Valor v;
		try {
			v = valList.get(tblValor.getSelectedRow());
		} catch (Exception ex) {
			return false;
		}

		RecordList<Gesellschaft> gesList = tblGesellschaft.getTableModel().lst;

		Gesellschaft g;
		try {
			g = gesList.get(tblGesellschaft.getSelectedRow());
		} catch (Exception ex) {
			return false;
		}

		kld.gruppe = v.klDataType;
		// For SHARE and FUND the tax value always counts as being in francs. Other types take the
		// valor's own flag.
		boolean stwInFr = (kld.gruppe == KLDataType.SHARE || kld.gruppe == KLDataType.FUND) ? 
				true
				: v.stwInFr;

		RecordList<Ertrag> eList = tblErtrag.getTableModel().lst;
		// Copies the yield rows into an array for the entry data.
		Ertrag[] etr = new Ertrag[eList.size()];
		eList.toArray(etr);
		// Kept so that the valor number can be restored when the entry dialog is not confirmed.
		final int prevValor = kld.valorNr;
		kld.valorNr = v.valorNr;
		kld.steuerwertFehlt = v.stwFehlt;
		// Titles are split into two 30-character fields. A 45-character title gives titel1 =
		// characters 0–29 and titel2 = 30–44. Anything after character 60 is dropped.
		if (g.titel.length() > 30) {
			kld.titel1 = g.titel.substring(0, 30);
			kld.titel2 = g.titel.substring(30, Math.min(60, g.titel.length()));
		} else {
			kld.titel1 = g.titel;
			kld.titel2 = "";
		}
		kld.bestErf = new Kurslistendaten.Bestandeserfassung(v.chf, v.waehrung, v.land, v.wKurs, v.wFaktor, stwInFr,
				v.nominal, v.zins, v.steuerwert, v.stwESTV, v.bezeichnung, etr, v.unterArt, v.ausgabedatum, v.verfalldatum,
				v.inland, v.iup, v.bfp, v.keinVerfall
		);

		// The entry page is built from kld after every field above has been set.
		final PnlBestandeserfassung page = new PnlBestandeserfassung(kld);

		// With a handler set, no dialog opens and false is returned, but kld keeps the values
		// written above.
		if (null == valorSelectionHandler) {

			final DetailDialog dlog = new DetailDialog((java.awt.Window) SwingUtilities.getRoot(this), "Kursliste: Bestandeserfassung\0", page, false, false);
			dlog.btnHelp.setVisible(false);
			dlog.setVisible(true);

			// true only when the entry dialog reports success. Otherwise the earlier valor number
			// is put back, while the other kld fields keep the new values.
			if (dlog.getResult()) {
				return true;
			} else {
				kld.valorNr = prevValor;
			}
		}
		return false;

	}

	@Override
	public void setNames() {
		// Component names share the "Kursliste" prefix, for example "Kursliste.Tbl.Valor".
		String pfx = "Kursliste";
		this.setName(pfx);
		tblGesellschaft.setName(pfx + ".Tbl.Gesellschaft");
		tblValor.setName(pfx + ".Tbl.Valor");
		tblErtrag.setName(pfx + ".Tbl.Ertrag");
		txtBemerkung.setName(pfx + ".Bemerkungen");
	}

	public boolean isKeineWSvorhanden() {
		return keineWSvorhanden;
	}

	/**
	 * Should be set before a valor is selected. The listener reads the field at the moment it
	 * runs.
	 */
	public void setValorSelectionHandler(Consumer<Valor> valorSelectionHandler) {
		this.valorSelectionHandler = valorSelectionHandler;
	}

}
