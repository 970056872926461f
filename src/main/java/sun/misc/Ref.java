package sun.misc;

import com.dratelio.ref.Reference;
import com.dratelio.ref.WeakReference;

public abstract
class Ref {
    private WeakReference wRef;

    // a method to check the current status of the weakref
    public Object check() {
	Reference rr = wRef;

	return (rr == null) ? null : rr.get();
    }

    public void flush() {
	// dereference the possible reference
	wRef = null;
    }

    // in class Ref implementations, this method must be synchronized!
    public Object get() {
	Object o = null;

	synchronized(this) {
	   // Is reference dead?
	   Reference rr = wRef;

	   if ( rr != null ) 
	       o = rr.get();

	   if ( o == null ) {
		// establish it!
		o = reconstitute();

		// dereference the global variableref
		wRef = (o == null)? null: new WeakReference(o);
	   }
	}

	return(o);
    }

    // in class Ref implementations, this method must be synchronized!
    public abstract Object reconstitute();

    public void setThing(Object thing) {
	wRef = new WeakReference(thing);
    }
}
