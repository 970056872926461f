package com.dratelio.net.www;

/**
 * Header keys and values in the order they were added: the key of item i at table[2i], its value
 * at table[2i+1]. Keys compare without regard to case; a null key (a status line) is reached only
 * by index.
 */
public class URLHeaders {
    protected String[] table;
    protected int items;

    public URLHeaders(int size) {
	table = new String[size << 1];
    }

    public synchronized void add(String key, String value) {
	int slot = items << 1;
	if (slot + 2 > table.length) {
	    String[] tmp = new String[slot + 2 + table.length];
	    System.arraycopy(table, 0, tmp, 0, slot);
	    table = tmp;
	}
	table[slot] = key;
	table[slot+1] = value;
	items++;
    }

    /**
     * Sets the first item named key, adding it when there is none; an existing value is kept
     * unless replace is true.
     */
    public synchronized void set(String key, String value, boolean replace) {
	int i = find(key);
	if (i < 0) 
	    add(key, value);
	else if (replace) 
	    table[(i << 1) + 1] = value;
    }

    private int find(String key) {
	for (int i = 0; i < items; i++) 
	    if (key.equalsIgnoreCase(table[i << 1])) 
		return i;
	return -1;
    }

    public synchronized String getValue(String key) {
	int i = find(key);
	return i < 0 ? null : table[(i << 1) + 1];
    }

    public synchronized String getValue(int i) {
	return (i < 0 || i >= items) ? null : table[(i << 1) + 1];
    }

    public synchronized String getKey(int i) {
	return (i < 0 || i >= items) ? null : table[i << 1];
    }

    /**
     * Removes every item named key; the items after each move up one place.
     */
    public synchronized void remove(String key) {
	for (int i; (i = find(key)) >= 0; ) {
	    System.arraycopy(table, (i + 1) << 1, table, i << 1, (items - i - 1) << 1);
	    items--;
	    table[items << 1] = table[(items << 1) + 1] = null;
	}
    }

    public synchronized void clear() {
	for (int i = items << 1; --i >= 0; ) 
	    table[i] = null;
	items = 0;
    }
}
