/*
 * Wraps a fixed array of Item objects as an ItemList, with lookup by ID or by toString text,
 * access by position, copies, a list of names and a stream. The array passed in is kept as it is,
 * so later changes to it show through every method. Equality and hash code both follow the array's
 * elements in order.
 */
package ch.beldador.compos;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public class ItemArray implements ItemList, Serializable
{

	protected final Item[] items;

	public ItemArray(Item[] o)
	{
		this.items = o;
	}

	public static ItemArray of(Item... o)
	{
		return new ItemArray(o);
	}

	public ItemArray(List<? extends Item> list)
	{
		// Sizes the target to the list, so toArray fills the whole array and returns it.
		this(list.toArray(new Item[list.size()]));
	}

	/**
	 * sucht einen Eintrag mit der spezifizierten ID.
	 *
	 * @param id gesuchte ID.
	 * @return Item mit der ID.
	 */
	@Override
	public Item  findById(int id)
	{
		for(int i=0;i<items.length;i++)
		{
			// Null slots are skipped, and the first element with a matching ID wins; null means no
			// element matched.
			if(items[i]!=null&&items[i].getId()==id)
			{
				return items[i];
			}
		}

		return null;
	}


	public Item  getAt(int i)
	{
		return items[i];
	}
	/**
	 * sucht einen Eintrag mit dem spezifizierten Text.
	 *
	 * @param name gesuchte name.
	 * @return Element mit dem Text(muss gleich sein)
	 */
	public Item  findByName(String name)
	{
		for(int i=0;i<items.length;i++)
		{

			if(items[i].toString().equals(name))
			{
				return items[i];
			}
		}

		return null;
	}

	public Item[]  toArray()
	{
		return copyTo(new Item[items.length]);
	}

	@Override
	public Item[] copyTo(Item[] itemListType)
	{
		// Copies exactly as many elements as the target holds: a shorter target gets only the
		// first elements, and a longer one makes arraycopy throw.
		System.arraycopy(items,0,itemListType,0,itemListType.length);
		return itemListType;
	}

	public String[] getNames()
	{
		String[] texts=new String[items.length];

		for(int i=0;i<texts.length;i++)
		{
			texts[i]=items[i].toString();
		}
		return texts;
	}

	@Override
	public int size()
	{
		return items.length;
	}

	@Override
	public Stream<Item> stream()
	{
		return Arrays.stream(items);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(items);
	}

	@Override
	public boolean equals(Object obj)
	{
		if(this==obj)return true;
		if(obj==null)return false;
		// Requires an exact class match, so a subclass instance never equals an ItemArray.
		if(getClass()!=obj.getClass())return false;
		return Arrays.equals(items,((ItemArray)obj).items);
	}
}
