/*
 * Holds a key and a value fixed at construction; both fields are final and null is accepted as
 * given.
 */
package ch.beldador.et.lib;

import java.io.Serializable;

/**
 * Zwei zusammengehörende Werte.
 */
public class Pair<K, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final K key;
	private final V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
