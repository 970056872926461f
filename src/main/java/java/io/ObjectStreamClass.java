/*
 * Builds and caches the serialization descriptor for a class. lookup first checks an
 * identity-keyed cache shared by all threads. On a miss it requires the class to be Serializable
 * and constructs a descriptor. Native calls supply the fields and methods, and a SHA-1 hash of the
 * class's shape gives the serial version UID unless getClassFields returns true. Static fields are
 * then dropped, and private writeObject/readObject hooks are detected. Fields end up ordered
 * primitives first, then references, each group sorted by name and signature.
 */
package java.io;

import com.dratelio.security.SHA_1;

public class ObjectStreamClass
implements Serializable
{
  private static final long serialVersionUID = -6120832682080437368L;

  /**
   * Cache from Class to descriptor, looked up by reference identity; lookup only reads and writes
   * it while synchronized on the map itself.
   */
  private static ObjectMap knownClasses;
  /**
   * Resolved lazily on first use; if two threads race, both just resolve the same Class again.
   */
  private static Class cachedSerializable;
  private static Class cachedExternalizable;

  /*static initialization*/
  static{
    knownClasses = new ObjectMap(31);
    cachedSerializable = null;
    cachedExternalizable = null;
    init();
  }

  /*
   * modifier bits for Serializable members:
   */
  static final int M_PUBLIC = 0x001;
  /**
   * These bit values are the same as the JVM access flags and java.lang.reflect.Modifier.
   */
  static final int M_PRIVATE= 0x002;
  static final int M_STATIC = 0x008;
  static final int M_FINAL  = 0x010;
  static final int M_SYNCHRONIZED= 0x020;
  static final int M_TRANSIENT   = 0x080;
  static final int M_INTERFACE = 0x200;
  static final int M_ABSTRACT  = 0x400;

  /**
   * classname if this is for a local class or 
   * serialized classname if for a serialized (remote) class.
   */
  private String className = null;
  private Class classObject = null;
  /**
   * Created only by the stream-side constructor; a descriptor built from a local Class leaves it
   * null.
   */
  inputMapping map = null;
  private long svuid;
  memberInfo[] fields = null;
  boolean isExternalizable = false;
  boolean hasWriteObject = false;
  boolean hasReadObject = false;

  private native boolean getClassFields(Class cl);
  private native memberInfo[] getClassMethods(Class cl);
  private static native void init();

  /**
   * Creates a ObjectStreamClass instance corresponding to a specific 
   * java.lang.Class.  This is private because all clients must use 
   * lookup() to acquire a ObjectStreamClass. 
   */
  private ObjectStreamClass(Class cl) throws IOException{
    Class[] interfaces = null;
    memberInfo[] methods = null;
    boolean svuidDeclared = false;

    // For an array class, interfaces, methods and fields stay null and svuidDeclared stays false,
    // so its UID is hashed from the name and class modifiers alone.
    if(!cl.isArray()){

      isExternalizable = (
        cachedExternalizable != null ? cachedExternalizable: 
        (cachedExternalizable = classForName("java.io.Externalizable"))
      ).isAssignableFrom(cl);

      // An empty interface array becomes null, so the hash writes no interface names.
      if((interfaces = cl.getInterfaces()).length == 0) interfaces = null;
      methods = getClassMethods(cl);
      svuidDeclared = getClassFields(cl);
    }

    classObject = cl;
    className = cl.getName();

    // The hash runs before statics are removed and before the Externalizable reset, so non-private
    // static fields still count toward the UID.
    if(svuidDeclared == false) 
      svuid = calculateSVUID(cl, interfaces, fields, methods);

    if(isExternalizable) fields = null; 

    int n = 0;
    int i;
    memberInfo[] f = fields;

    if(f != null){
      n = f.length;
      int nStatic = 0;
      for(i=0; i<n; i++){
        if((f[i].modifiers & M_STATIC) == 0)
          f[i].signature = f[i].signature.intern();
        else nStatic++;
      }
      // Example: five fields, two of them static, gives a new three-element array in the original
      // order; if every field is static, fields becomes null.
      if(nStatic > 0){
        if(nStatic < n){
          memberInfo[] newFields = new memberInfo[n - nStatic];
          int j = 0;
          for(i=0; i<n; i++){
            if((f[i].modifiers & M_STATIC) == 0){
              newFields[j++] = f[i];
            } 
          }
          fields = newFields;
        } else {
          fields = null;
        }
      }
    }

    if(!isExternalizable && methods != null){
      for(i=0; i<methods.length; i++){
        // Masking off synchronized lets private and private synchronized methods qualify, e.g.
        // modifiers 0x22 gives 0x02. Any other extra bit disqualifies the method, e.g. private
        // static (0x0A).
        if(((methods[i].modifiers & ~M_SYNCHRONIZED) == M_PRIVATE)){
          if(hasWriteObject == false && 
                         methods[i].name.equals("writeObject") && 
                         methods[i].signature.equals("(Ljava/io/ObjectOutputStream;)V")){
              hasWriteObject = true;
              if(hasReadObject) break;
          } else if(hasReadObject == false && 
                         methods[i].name.equals("readObject") && 
                         methods[i].signature.equals("(Ljava/io/ObjectInputStream;)V")){
              hasReadObject = true;
              if(hasWriteObject) break;
          }

        }
      }
    }
    // Example: signatures I, Ljava/lang/String;, J become I, J, Ljava/lang/String;. n is 2, so
    // qsort sorts slots 0..1 and the single slot 2.
    if(fields != null && fields.length > 1){
      n = moveRefFieldsToEnd(fields);
      qsort(fields, 0, n-1);
      qsort(fields, n, fields.length-1);
    }
  }

  /**
   * Stream-side descriptor: it gets numFields blank memberInfo slots, or null fields when
   * numFields is zero or negative. classObject stays null until setLocalClass is called.
   */
  ObjectStreamClass(String cname, long suid, int numFields)
  {
    className = cname;
    svuid = suid;
    if(numFields > 0){
      fields = new memberInfo[numFields];
      for(int i=0; i<numFields; i++){
        fields[i] = new memberInfo();
      }
    }
    map = new inputMapping();
  }


  /**
   * The hash input is, in order: the UTF class name, the masked class modifiers, the sorted
   * interface names, the filtered fields, then the filtered methods. The sorts reorder the
   * caller's arrays in place.
   */
  private long calculateSVUID(Class cl, Class[] interfaces, memberInfo[] fields, memberInfo[] methods)
  throws IOException
  {
    int i;
    ByteArrayOutputStream bos = new ByteArrayOutputStream(192); 
    DataOutputStream dos = new DataOutputStream(bos);
    dos.writeUTF(className);

    /* ACC_public, ACC_final, ACC_interface, ACC_abstract */
    dos.writeInt(cl.getModifiers() & (M_PUBLIC | M_FINAL | M_INTERFACE | M_ABSTRACT));

    if(interfaces != null){
      int nInterfaces;
      memberInfo[] intfArray;

      nInterfaces = interfaces.length;
      intfArray = new memberInfo[nInterfaces];

      for(i=0; i<nInterfaces; i++){
        intfArray[i] = new memberInfo();
        intfArray[i].name = interfaces[i].getName();
      }
      qsort(intfArray, 0, nInterfaces-1);
      for(i=0; i<nInterfaces; i++){
        dos.writeUTF(intfArray[i].name);
      }
      intfArray = null;
    }

    if(fields != null){
      int privateTransient = M_PRIVATE | M_TRANSIENT;
      int filter = M_PRIVATE | M_STATIC;
      qsort(fields, 0, fields.length-1); 
    	 for(i=0; i<fields.length; i++){
					int modifiers = fields[i].modifiers;
					// Fields that are both private and transient are skipped, as are fields that
					// are both private and static. Example: 0x82 is skipped, while 0x80 (transient
					// alone) or 0x08 (static alone) is written.
					if((modifiers & privateTransient) != privateTransient  && (modifiers & filter) != filter){
						dos.writeUTF(fields[i].name);
						dos.writeInt(fields[i].modifiers);
						dos.writeUTF(fields[i].signature);
					}
				}
    }

    if(methods != null){
      qsort(methods, 0, methods.length-1); 
      for(i=0; i<methods.length; i++){
        // Private methods never enter the hash, and slashes in method signatures become dots
        // before writing.
        if((methods[i].modifiers & M_PRIVATE) != M_PRIVATE){
          dos.writeUTF(methods[i].name);
          dos.writeInt(methods[i].modifiers);
          dos.writeUTF(methods[i].signature.replace('/', '.'));
        }
      }
    } 

    dos.flush();
    // The UID takes dd[1] as its high 32 bits and dd[0] as its low 32 bits. The 0xffffffffL mask
    // stops a negative dd[0] from sign-extending over the high half.
    int[] dd = SHA_1.digestMessage(bos.buf, bos.count, 2);

    /*
     * take the first 64 bits of the sha digest and make them a long.
     */
    return (long)dd[1] << 32 | dd[0] & 0xffffffffL;
  }

  static Class classForName(String s){
    try{
      return Class.forName(s);
    }catch(ClassNotFoundException e){
      // Turns the checked exception into an Error, so callers of classForName need no catch.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }



  static class inputMapping{
    byte flags;
    ObjectStreamClass sossc, losc;
    ObjectStreamClass[] soscHierarchy, loscHierarchy;
    inputMapping(){
      flags = 0;
      sossc = losc = null;
      soscHierarchy = loscHierarchy = null;
    }
  }

  static class memberInfo{
    String name;
    String signature;
    int modifiers;
  }

  public Class forClass(){ return classObject; }

  public String getName(){
    return className; 
  }

  public long getSerialVersionUID(){
    return svuid;
  }

  /**
   * Orders by name, then by signature. When both are equal it returns false, so equal entries
   * never count as lower.
   */
  private boolean isOrderedLoHi(memberInfo m0, memberInfo m1){
    int n;
    return (n = m0.name.compareTo(m1.name)) < 0 ||
           (n == 0 && m0.signature.compareTo(m1.signature) < 0);
  }

  /**
   * Builds outside the lock, then rechecks before inserting. A thread that loses the race returns
   * the descriptor already stored, so each Class ends up mapped to a single cached instance.
   * Non-serializable classes and an IOException during hashing both yield null.
   */
  public static ObjectStreamClass lookup(Class cl){
    synchronized(knownClasses){
      ObjectStreamClass sosc = (ObjectStreamClass)knownClasses.get(cl);
      if(sosc != null) return sosc;
    }

    if(!(cachedSerializable != null ? cachedSerializable : (cachedSerializable = classForName("java.io.Serializable"))).isAssignableFrom(cl))
      return null;

    ObjectStreamClass newOSSC;
    try{
      newOSSC = new ObjectStreamClass(cl);
    } catch(IOException e){
      return null;
    }

    synchronized(knownClasses){
      ObjectStreamClass sosc = (ObjectStreamClass)knownClasses.get(cl);
      if(sosc == null) knownClasses.put(cl, newOSSC);
      else newOSSC = sosc;
    }
    return newOSSC;
  }

  /**
   * Reference fields have signatures starting with 'L' or '['. Each one is swapped with the next
   * primitive found after it. The result is the number of leading primitive fields; their relative
   * order may change, which the later sort undoes.
   */
  private int moveRefFieldsToEnd(memberInfo[] f){
    int n = f.length;
    int i;
    loop1:
    for(i=0; i<n; i++){
      switch(f[i].signature.charAt(0)){
      case 'L':
      case '[':
        int j;
        loop2:
        for(j=i+1; j<n; j++){
          switch(f[j].signature.charAt(0)){
          case 'L':
          case '[':
            break;
          default:
            memberInfo t = f[j];
            f[j] = f[i];
            f[i] = t;
            break loop2;
          }
        }
        // no primitive field left behind position i
        if(j >= n) break loop1;
      }
    }
    return i;
  }

  /**
   * Sorts info[l..r] by name, then by signature.
   */
  private void qsort(memberInfo[] info, int l, int r){
    // Quicksort with the last element as pivot. After the scans, i is the first slot not ordered
    // below the pivot, and the pivot is swapped into it.
    if(r <= l) return;
    memberInfo pivot = info[r];
    int i = l;
    int j = r - 1;
    do{
      while(i < r && isOrderedLoHi(info[i], pivot)) i++;
      while(i < j && isOrderedLoHi(pivot, info[j])) j--;
      if(i >= j) break;
      memberInfo t = info[i];
      info[i] = info[j];
      info[j] = t;
    }while(true);
    if(i < r){
      memberInfo t = info[i];
      info[i] = info[r];
      info[r] = t;
    }
    qsort(info, l, i-1);
    qsort(info, i+1, r);
  }

  public String toString(){
    StringBuffer sb = new StringBuffer(String.valueOf(className));
    sb.append(": static final long serialVersionUID = ");
    sb.append(svuid);
    sb.append("L;");
    return sb.toString();
  }

  void setLocalClass(Class localClass){
    classObject = localClass;
  }

  /**
   * Open-addressing table keyed by identity, probing downward with wraparound on collisions. It
   * has no per-key removal; clear resets it to the size given at construction.
   */
  static class ObjectMap{
    private Object[] keys;
    private Object[] values;
    private int elements;
    private int threshold;
    private final int osize;

    ObjectMap(int size){
      keys = new Object[size];
      values = new Object[size];
      elements = 0;
      // Example: size 31 gives threshold 29, so the 29th put rehashes before inserting.
      threshold = (int)(size * 0.95);
      osize = size;
    }

    void clear(){
      int size = osize;
      keys = null;
      values = null; 
      keys = new Object[size];
      values = new Object[size];
      threshold = (int)(size * 0.95);
      elements = 0;
    }

    Object get(Object key){
      Object[] keys = this.keys;
      int n = keys.length;
      int k = System.identityHashCode(key) % n;
      int j = n;
      // Probing stops at the key, at an empty slot, or after visiting all n slots.
      while(j-- > 0){
        Object key2;
        if(key == (key2 = keys[k])) return values[k];
        if(key2 == null) return null;
        if(--k < 0) k = n-1;
      }
      return null;
    }

    void put(Object key, Object value){
      // put never looks for an existing key, so putting the same key twice stores two entries.
      // lookup avoids this by rechecking under the lock.
      if(elements >= threshold) rehash();
      Object[] keys = this.keys;
      int k = System.identityHashCode(key) % keys.length;
      do{
        if(keys[k] == null){
          keys[k] = key;
          values[k] = value; 
          elements++;
          return;
        }
        if(--k < 0) k = keys.length - 1;
      }while(true);
    }

    private void rehash(){
      Object[] keys = this.keys;
      Object[] values = this.values;

      int q = keys.length;
      // Capacity grows to 2q+1, e.g. 31 to 63 to 127, and every key is reinserted by its hash
      // modulo the new length.
      int n = q + q + 1;
      Object[] na = new Object[n];
      Object[] nb = new Object[n];
      for(int i=q; i-- > 0; ){
        Object key = keys[i];
        if(key != null){
          int k = System.identityHashCode(key) % n;
          do{
            if(na[k] == null) break;
            if(--k < 0) k = n-1;
          }while(true);
          na[k] = key;
          nb[k] = values[i];
        }
      }
      threshold = (int)(n * 0.95);
      this.keys = na;
      this.values = nb;
    }

  }/*end of class ObjectMap nested in ObjectStreamClass*/

}
