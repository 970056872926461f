package com.dratelio.security;

/**
 * Utility class that provides a set of routines for doing SHA-1 digests
 * on fragments of data.
 */
public final class SHA_1 {

   /*==========================================================================*
    *                              INITIALISATION                              *
    *==========================================================================*/

    private SHA_1(){}



   /*==========================================================================*
    *                              DIGEST ROUTINES                             *
    *==========================================================================*/

    
    /**
     * Jumbles up the first 80 elements of the given message queue, and modifies
     * the given digest-in-progress accordingly. This does a single and complete
     * iteration of the inner SHA-1 loop, and is the basis for a full digest.
     * Elements 0->15 of the given queue should contain a full 64-byte block of
     * message to be digested. The other elements will be modified and used
     * internally.
     *
     * The 'digest' is an array of 5 integers - initialise it to
     * {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0} for the
     * special case of the first 16 words of a message, otherwise use the result
     * of the last invocation.
     *
     * @param queue the message block in the first 16 words, plus space for
     * working in the other (80 - 16) remaining words.
     * @param digest the accumulator for the digest in 5 words. You will be able
     * to obtain the byte-ordered digest by writing out the values,
     * <i>most-significant byte first</i>.
     */
    public static final void digestBlock( final int[]queue, final int digest[] ){

      // prepare the 64 working words.
      //
      for( int j=16; j<80; j++ ){
        // Message schedule: word j is the XOR of words j-3, j-8, j-14 and j-16, rotated left by
        // one bit. queue must hold at least 80 ints.
        int x  = queue [ j-16 ];
        int xx = queue [ j-14 ];
        x = x ^ xx;
                
        xx = queue [ j-8 ];
        x = x ^ xx;
                
        xx = queue [ j-3 ];
        x = x ^ xx;
                
        // These three steps rotate x left by one. The unsigned shift brings the top bit round to
        // bit 0.
        xx = x >>> 31;
                
        x <<= 1;
                
        x = x |xx;
        queue[ j ] = x;
      }
            
      int a = digest[0];
      int b = digest[1];
      int c = digest[2];
      int d = digest[3];
      int e = digest[4];
      int t = 0;

      while( t<20 ){
        // Rounds 0-19 use the choose function: bits of c where b is 1, bits of d where b is 0.
        final int temp = ( a << 5  |  a >>> 27 )  +  ( b & c  |  ~b & d )  +  e + queue[t]  + 0x5A827999;
        e = d;
        d = c;
        // c takes b rotated left by 30.
        c = b << 30  |  b >>> 2;
        b = a;
        a = temp;
        t += 1;
      }

      while( t<40 ){
        final int temp = ( a << 5  |  a >>> 27 )  +  ( b ^ c ^ d )  +  e + queue[t]  + 0x6ED9EBA1;
        e = d;
        d = c;
        c = b << 30  |  b >>> 2;
        b = a;
        a = temp;
        t += 1;
      }

      while( t<60 ){
        // Subtracting 0x70E44324 equals adding 0x8F1BBCDC modulo 2^32. Rounds 40-59 use the
        // majority function.
        final int temp = ( a << 5  |  a >>> 27 )  +  ( b & c  |  b & d  |  c & d )  +  e + queue[t]  - 0x70E44324;
        e = d;
        d = c;
        c = b << 30  |  b >>> 2;
        b = a;
        a = temp;
        t += 1;
      }

      while( t<80 ){
        // Subtracting 0x359D3E2A equals adding 0xCA62C1D6 modulo 2^32.
        final int temp = ( a << 5  |  a >>> 27 )  +  ( b ^ c ^ d )  +  e + queue[t]  - 0x359D3E2A;
        e = d;
        d = c;
        c = b << 30  |  b >>> 2;
        b = a;
        a = temp;
        t += 1;
      }

      // The block result is added into the running digest. int overflow gives the required wrap
      // modulo 2^32.
      digest[0] += a;
      digest[1] += b;
      digest[2] += c;
      digest[3] += d;
      digest[4] += e;
    }



    /**
     * Returns the result of digesting the given array using SHA-1. The first
     * <code>digestWords</code> words of the result are byte-reversed. This
     * method is not optimised for multiple calls, use <code>digestBlock</code>
     * instead, and manage the padding/building of the digest yourself.
     *
     * @param data the block of data to digest
     * @param byteLength the number of bytes from data to digest
     * @param digestWords the number of result words to byte-reverse
     *
     * @return the digest
     */
    public static final int[] digestMessage(byte[] data, final int byteLength, final int digestWords){


      // compute the length of the required array for the message and
      // mandatory padding.
      //
      final int requiredLength = ( byteLength + 9 + 63 ) >>> 6 << 6;

      // the, copy or expand, buffering the data in a fresh array if insufficient space
      // was available.
      //
      if( requiredLength <= data.length ){

        // requiredLength rounds byteLength + 9 (one 0x80 byte plus eight length bytes) up to a
        // multiple of 64. For example, 55 gives 64 and 56 gives 128. This in-place branch
        // overwrites the caller's array, zeroing byteLength+1 through requiredLength-5. The upper
        // four length bytes therefore stay zero.
        for( int index=byteLength,  remainingLength=requiredLength - byteLength -5;
             remainingLength-- > 0;
            ){
          data[ ++index ]  =  0;
        }

      } else {
        // A new Java array is already zero-filled, so no explicit padding loop is needed here.
        byte[] newArray = new byte[requiredLength];
        System.arraycopy( data,0,newArray,0,byteLength );
        data = newArray;
      }

      // -128 is the byte 0x80, the single 1 bit that marks the end of the message.
      data[ byteLength ]  =  -128;
                
      // Fill in the message length in bits.
      //
      int length = byteLength << 3;
      // The bit count goes big-endian into the last four bytes. For example, 3 bytes gives 24,
      // stored as 00 00 00 18.
      int index = requiredLength - 4;
      data [ index++ ] = ( byte )( length >> 24 );
      data [ index++ ] = ( byte )( length >> 16 );
      data [ index++ ] = ( byte )( length >> 8 );
      data [ index ] = ( byte )length;

      // the accumulator parts,used to calculate the digest
      int[] accumulator = new int[]{
                                    0x67452301,
                                    0xEFCDAB89,
                                    0x98BADCFE,
                                    0x10325476,
                                    0xC3D2E1F0
                                   };

      // the state block data. Get enough space for it here, so that
      // digest-block (_may_ be messed up but) will need no additional space and
      // can be run fast.
      //
      final int statelength = 80;
      // One state array is reused for every block. digestBlock rewrites words 16-79 each time.
      int[] state = new int[ statelength ];

      
      for( int offset=0; offset<requiredLength; ){
          
        // put states as big-endian words, followed by enough working space.
        //
        for( int word=0; word<16; word++ ){
          // The first byte is sign-extended, but the three 8-bit shifts push those extra bits out
          // of the int.
          int temp = data[ offset++ ];

          temp <<= 8;
          temp  |= 255 & data[ offset++ ];

          temp <<= 8;
          temp  |= 255 & data[ offset++ ];

          temp <<= 8;
          temp  |= 255 & data[ offset++ ];
                
          state[ word ] = temp;
        }
        digestBlock( state,accumulator );
      }

      // copy-out the results
      //
      for( int word=0; word<digestWords; word++ ){
        // Reverses byte order, so 0x67452301 becomes 0x01234567. Only the first digestWords words
        // change, and values above 5 overrun the array.
        final int originalWord = accumulator[ word ];
        int accumulatingWord;
                
        accumulatingWord = ( originalWord & 255 ) << 8        |   originalWord >> 8   & 255;
        accumulatingWord = accumulatingWord << 8              |   originalWord >> 16  & 255;
        accumulatingWord = accumulatingWord << 8              |   originalWord >> 24  & 255;

        accumulator[ word ] = accumulatingWord;
      }
      
      return accumulator;
    }
    
}
