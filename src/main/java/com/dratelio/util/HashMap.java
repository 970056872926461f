/*
 * A map that stores keys and values in parallel arrays, using open addressing with linear probing
 * from hashToIndex. put grows the table through rehash once count reaches threshold. remove shifts
 * later entries of a probe chain back into the freed slot, so get and put can stop at the first
 * empty slot. Null keys throw from hashCode.
 */
package com.dratelio.util;

/**
 * A small hash map using open addressing with linear probing.
 */

public class HashMap {

  /*
   * The maximum allowable for array capacity. This is the
   * value of Integer.MAX_VALUE.
   */
  private static final int MAX_CAPACITY = Integer.MAX_VALUE;

  private static final int DEFAULT_CAPACITY = 31;

  private static final float CAPACITY_MULTIPLIER = 1.5f;

  private static final float DEFAULT_LOAD = 0.75f;

  Object [] keys;
  private Object [] values;
  private int capacity;
  private int count;
  private float loadFactor;
  private int threshold;

  public HashMap() {
    this(DEFAULT_CAPACITY);
  }

  public HashMap(int capacity) {
    this(capacity, DEFAULT_LOAD);
  }

  /**
   * A load factor above 1 is lowered to 1, so threshold never exceeds capacity and put always
   * leaves at least one empty slot.
   */
  public HashMap(int capacity, float loadFactor) {
    if(capacity<=0 || loadFactor<=0) {
      throw new IllegalArgumentException();
    }
    if(loadFactor>1) {
      loadFactor=1;
    }

    this.capacity=capacity;
    this.count=0;
    this.loadFactor=loadFactor;
    this.threshold=(int)(capacity*loadFactor);
    this.keys=new Object[capacity];
    this.values=new Object[capacity];

  }

  /**
   * Only the slots are emptied; capacity and threshold stay as they were.
   */
  public void clear( ) {
    int ceil = capacity;
    
    for( int k=0; k< ceil; k++ ){
      keys[ k ] = null;
      values[ k ] = null;
    }
    
    count = 0;
  }

  public Object get(Object key) {
    int       i;
    // i starts at capacity and limits the probe to one full pass of the table.
    int       offset = hashToIndex( key.hashCode(), i=capacity );
    final int limit = i;

    while( --i >= 0  &&  keys[ offset ] != null ){
      if( keys[ offset ].equals( key ) ){
        return values[ offset ];
      }
      
      offset += 1;
      if (offset >= limit) {
        offset = 0;
      }
    }
      
    return null;
  }

  private int hashToIndex(int hashCode, int capacity) {
      // Java's % keeps the sign of the hash, so a negative hash is shifted into range; for
      // example, -7 % 31 gives -7, which becomes 24.
      int offset = hashCode % capacity;
      if (offset < 0) {
        offset += capacity;
      }
      
      return offset;
  }

  public boolean isEmpty() {
    return count == 0;
  }

  /**
   * Returns the value that was replaced, or null if the key was new; a key mapped to null also
   * returns null.
   */
  public Object put(Object key, Object value) {
    Object obj = null;
    int    hashCode = key.hashCode();
    int    offset, capacity;
    int    limit;

    // Growth happens before probing. For example, capacity 1 gives threshold 0, so the first put
    // grows the table to 2 slots.
    if (count >= threshold){
      rehash();
    }

    capacity = this.capacity;
    offset = hashToIndex(hashCode, limit = capacity);

    while( --limit >= 0 ){
      if (keys[offset] == null) {
        keys[ offset ] 		= key;
        values[ offset ] 	= value;
        
        count += 1;
        break;

      } else if ( keys[offset].equals( key ) ){
        obj = values[ offset ];
        values[ offset ] = value;

        break;
      }
      
      offset += 1;
      if (offset >= capacity) {
        offset = 0;
      }
    }

    return obj;
  }

  /**
   * Grows capacity to floor(1.5 × old) + 1, for example from 31 to 47, with threshold (int)(47 ×
   * 0.75) = 35. Every entry is reinserted, because its home slot depends on the capacity.
   */
  private void rehash() {
    final int oldSize = capacity;

    long potentialSize = ( long )( CAPACITY_MULTIPLIER * oldSize ) + 1;
    if ( potentialSize > MAX_CAPACITY ) {
      throw new OutOfMemoryError();
    }

    int newSize = ( int )potentialSize;

    Object[] newKeys = new Object [newSize];
    Object[] newValues = new Object [newSize];

    final Object[] keys = this.keys;
    final Object[] values = this.values;

    for (int i = oldSize - 1; i >= 0; i -= 1) {
        Object key;
        if ((key = keys[i]) != null) {

          int offset = hashToIndex(key.hashCode(), newSize);
          int limit = newSize;

          while( --limit >= 0 ){
            // Keys are already distinct, so only an empty slot is looked for.
            if (newKeys[offset] == null) {
              newKeys[ offset ] 		= key;
      	      newValues[ offset ] 	= values[ i ];
        
      	      break;

      	   }
      
          offset += 1;
          if (offset >= newSize) {
            offset = 0;
          }
        }
      }
    }

    threshold 	= ( int )( newSize * loadFactor );
    capacity 	= newSize;
    this.keys 	= newKeys;
    this.values	= newValues;
  }

  /**
   * Example: capacity 10 holds A (home 3) in slot 3, B (home 3) in slot 4 and C (home 5) in slot
   * 5. Removing A moves B back to slot 3, leaves C where it is, and clears slot 4.
   */
  public Object remove(Object key) {
    int hashCode = key.hashCode();
    int capacity = this.capacity;
    int offset = hashToIndex(hashCode, capacity);
    Object[] reheapKeys = this.keys;
    Object[] reheapValues = this.values;

    // Probing ends at an empty slot or after one full pass.
    for( int c = 0; c < capacity && reheapKeys[ offset ] != null; c += 1 ){
      if( reheapKeys[ offset ].equals( key ) ){
        Object obj = reheapValues[ offset ];

        // close the gap by pulling back later entries of the probe chain
        // whose home slot is not between the gap and their current slot
        for( int v = c; v < capacity; v += 1 ){
          int offset2 = ( hashToIndex( hashCode, capacity ) + v ) % capacity;

          if( reheapKeys[ offset2 ] == null ){
            break;
          }

          int home = hashToIndex( reheapKeys[ offset2 ].hashCode(), capacity );
          // An entry may move into the gap only if its home slot does not lie cyclically after the
          // gap and at or before its own slot; moving it otherwise would place it ahead of its
          // home, where probing could not find it.
          if( offset > offset2
                ? home <= offset && home > offset2
                : home <= offset || home > offset2 ){

            reheapKeys[ offset ] = reheapKeys[ offset2 ];
            reheapValues[ offset ] = reheapValues[ offset2 ];
            offset = offset2;
          }
        }

        // offset is now the last gap, which becomes the empty slot that ends the chain.
        reheapKeys[ offset ] = null;
        reheapValues[ offset ] = null;
        count -= 1;
        return obj;
      }

      offset += 1;
      if (offset >= capacity) {
        offset = 0;
      }
    }

    return null;
}

  public int size() {
    return this.count;
  }

  /**
   * Overridden from <code>Object</code>.
   */
  public String toString(){
    StringBuffer buf = new StringBuffer( "{" );
    String delim = "";

    // Entries are listed from the highest slot down, so the order follows the table layout rather
    // than insertion order.
    for( int i = capacity - 1; i >= 0; i -= 1 ){
      if( keys[i] != null ){
        buf.append( delim );
        buf.append( String.valueOf( keys[i] ) );
        buf.append( "=" );
        buf.append( String.valueOf( values[i] ) );
        delim = ", ";
      }
    }

    buf.append( "}" );
    return buf.toString();
  }
    
}
