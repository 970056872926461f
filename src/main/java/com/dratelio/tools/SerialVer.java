package com.dratelio.tools;

import java.io.ObjectStreamClass;

/**
 * Class to emulate the operation of sun's serialver process, but use actual
 * classes instead of reverse-engineering .class files.
 */
public class SerialVer {

  public static void main( String[] args ) {
    if( args.length == 0 ){
      System.out.println( "usage: evm -serialver <classname> [<classname> ...]" );
      return;
    }

    for( int i=0; i<args.length; i++ ){
      String name = args[i];

      Class cls = null;
      try{
        // forName also initialises the class, which runs its static initialisers.
        cls = Class.forName( name );

      } catch( ClassNotFoundException e ){
        // A missing class is reported and the remaining names are still processed.
        System.out.println( new StringBuffer( "Class " ).append( name ).append( " not found" ).toString() );
        // loop for next class
        continue;
      }

      // lookup returns null for classes that are not serializable.
      ObjectStreamClass osc = ObjectStreamClass.lookup( cls );
      if( osc != null ){
        System.out.println( osc );

      } else {
        System.out.println( new StringBuffer( String.valueOf( name ) ).append( " is not serializable" ).toString() );
      }
    }
  }

}
