/*
 * Compresses byte streams into deflate data, wrapped in a zlib header and Adler-32 trailer unless
 * nowrap is set, by running an LZ77 matcher over a sliding window and Huffman-coding the result.
 * The caller supplies input with setInput and pulls output with repeated deflate calls. read_buf
 * copies input into the window, and deflate_fast, deflate_slow or deflate_stored (chosen by level)
 * turns it into literal and length/distance symbols held in l_buf and d_buf. flush_block encodes
 * each batch as a stored, static-tree or dynamic-tree block into pending_buf, and flush_pending
 * copies those bytes to the caller, so output can lag input across calls. finish() must be called
 * before the final block and trailer are written, and finished() reports when they have been fully
 * drained.
 */
package java.util.zip;

public class Deflater {
   /**
    * Return codes of the block compressors, deflate alphabet sizes and limits, and stream states;
    * with these values HEAP_SIZE is 573 and MIN_LOOKAHEAD is 262, the bytes a match search may
    * read past strstart.
    */
   private static final int
     BSTATE_NEED_MORE = 0,
     BSTATE_BLOCK_DONE = 1,
     BSTATE_FINISH_STARTED = 2,
     BSTATE_FINISH_DONE = 3,

     MAX_WBITS = 15,
     DEF_MEM_LEVEL = 6,
     LENGTH_CODES = 29,
     LITERALS = 256,
     L_CODES = (LITERALS + 1 + LENGTH_CODES),
     D_CODES = 30,
     BL_CODES = 19,
     HEAP_SIZE = (2 * L_CODES + 1),
     MAX_BITS = 15,

     INIT_STATE = 42,
     BUSY_STATE = 113,
     FINISH_STATE = 666,

     MIN_MATCH = 3,
     MAX_MATCH = 258,

     STORED_BLOCK = 0,
     STATIC_TREES = 1,
     DYN_TREES = 2,

     TOO_FAR = 4096,
     MIN_LOOKAHEAD = (MAX_MATCH + MIN_MATCH + 1);

   private static final byte
     BINARY = 0,
     ASCII = 1,
     UNKNOWN = 2;

   /**
    * Per-level matcher settings, indexed by level 0..9 in lm_init: good length quarters the chain
    * search once the held match reaches it, max lazy limits when deflate_slow searches again, nice
    * length stops a search early, and max chain caps hash-chain steps.
    */
   private static final byte[]
     CONFIG_GOOD_LENGTH = new byte[] {
        0,  4,  4,  4,  4,  8,  8,  8,  32,  32
     };

   private static final short[]
     CONFIG_MAX_LAZY = new short[] {
        0,  4,  5,  6,  4, 16, 16, 32, 128, 258
     },
     CONFIG_NICE_LENGTH = new short[] {
        0,  8, 16, 32, 16, 32, 128, 128,  258, 258
     },
     CONFIG_MAX_CHAIN = new short[] {
        0,  4,  8, 32, 16,   32,  128,  256, 1024, 4096
     };

   /**
    * Code-length alphabet symbols: 16 repeats the previous length 3 to 6 times, 17 repeats zero 3
    * to 10 times and 18 repeats zero 11 to 138 times; code-length codes are at most 7 bits long.
    */
   private static final int
     MAX_BL_BITS = 7,
     END_BLOCK = 256,
     REP_3_6 = 16,
     REPZ_3_10 = 17,
     REPZ_11_138 = 18;

   /**
    * Extra bits per length code, distance code and code-length code; BL_ORDER is the order in
    * which send_all_trees writes the code-length-code lengths, so unused trailing entries can be
    * dropped.
    */
   private static final byte[]
     EXTRA_LBITS = new byte[] {
        0, 0, 0, 0, 0,  0,  0,  0,  1,  1, 1,   1,
        2, 2, 2, 2, 3,  3,  3,  3,  4,  4, 4,   4,  5, 5, 5, 5, 0
     },
     EXTRA_DBITS = new byte[] {
        0, 0, 0, 0, 1,  1,  2,  2,  3,  3, 4,   4,
        5, 5, 6, 6, 7,  7,  8,  8,  9,  9, 10,  10,
        11, 11, 12, 12, 13, 13
     },
     EXTRA_BLBITS = new byte[] {
        0, 0, 0,  0,  0, 0, 0, 0,  0, 0, 0, 0,
        0, 0, 0,  0,  2, 3, 7
     },
     BL_ORDER = new byte[] {
        16, 17, 18,  0,  8, 7, 9, 6, 10,  5, 11, 4, 12, 3, 13, 2, 14, 1, 15
     };

   /**
    * The first 256 entries map distances 0..255 directly; the rest are indexed by 256 + (distance
    * >>> 7).
    */
   private static final int
     DIST_CODE_LEN = 512;

   private static final byte
     STORED = 0,
     PRESET_DICT = 0x20;

   private Adler32 adler;		// adler checksum

   private int total_in;		// the total bytes of input read
   private int total_out;		// total bytes of output written
   private boolean do_finish;	// flag set when input is finished
   private boolean have_finished;	// flag set to true when all input
   // has been consumed and the
   // compression has completed.
   private int status;

   /**
    * Encoded bytes waiting to be copied to the caller; 16384 bytes with the default sizes.
    */
   private byte[] pending_buf;
   /**
    * Count of unsent bytes; put_byte appends at this index, so appending relies on pending_out
    * being 0, which flush_pending restores once everything has been copied out.
    */
   private int pending;
   private int pending_out;

   // output still pending - waiting to be
   // written to the output buffer
   private byte[] output_buf;	// deflated output
   private int next_out;		// next output byte
   private int avail_out;	// number of bytes available
   // at next_out

   // input demanded by deflate
   // (following members)
   private byte[] input;		// input buffer
   private int next_in;		// next input byte
   private int avail_in;		// number of bytes available
   // at next_in
   private boolean nowrap;		// true if no rfc1950 header
   // is written
   private boolean noheader;	// will noheader be in
   // effect?

   private byte data_type;
   private byte method;

   private int last_flush;
   private int w_size;
   // LZ77 window size (32K by
   // default)
   private int w_bits;		// log2(w_size)
   /**
    * Masks a window position into an index of prev.
    */
   private int w_mask;
   /**
    * Two windows long, so new input fills the upper half while matches still reach back into the
    * lower one; fill_window slides the halves down.
    */
   private byte win[];
   private int window_size;
   /**
    * prev[pos & w_mask] holds the previous position with the same 3-byte hash, forming hash
    * chains; 0 ends a chain.
    */
   private short prev[];

   /**
    * Most recent position for each hash value; positions are stored as shorts and read back with &
    * 65535.
    */
   private short head[];
   /**
    * Rolling hash of the three bytes at the current position, advanced one byte at a time by
    * insert_string.
    */
   private int ins_h;
   private int hash_size;
   private int hash_bits;
   private int hash_mask;
   private int hash_shift;
   /**
    * Window index where the current block's data starts; it can drop below 0 after a slide.
    */
   private int block_start;
   private int match_length;	// length of best match
   private int prev_match;
   private boolean match_available;
   private int match_start;
   /**
    * Window index of the byte currently being coded; lookahead counts the valid bytes from here.
    */
   private int strstart;
   private int lookahead;
   /**
    * Length of the match held by deflate_slow, and the length longest_match must beat.
    */
   private int prev_length;
   private int max_chain_length;
   private int max_lazy_match;
   private int max_insert_length;
   private int level;
   private int strategy;
   private int good_match;
   private int nice_match;
   /**
    * Each tree entry packs two 16-bit fields: the high half holds the frequency while counting and
    * the reversed code after gen_codes; the low half holds the parent node during build_tree and
    * the code length afterwards.
    */
   private int dyn_ltree[];
   private int dyn_dtree[];
   private int bl_tree[];
   /**
    * Each descriptor bundles a tree with its static counterpart, extra-bits table, first symbol
    * with extra bits, element count and maximum code length.
    */
   private TreeDesc l_desc;
   private TreeDesc d_desc;
   private TreeDesc bl_desc;
   private int bl_count[];
   /**
    * heap[1..heap_len] is a min-heap of nodes; heap[heap_max..HEAP_SIZE-1] collects nodes in the
    * order they leave it, for gen_bitlen.
    */
   private int heap[];
   private int heap_len;
   private int heap_max;

   /**
    * Subtree height per node, used to break frequency ties toward shallower trees.
    */
   private short depth[];
   /**
    * Literal byte, or match length minus MIN_MATCH, for each tallied symbol; d_buf holds its
    * distance, 0 for a literal.
    */
   private byte l_buf[];
   private int lit_bufsize;
   private int last_lit;
   private short d_buf[];
   /**
    * Bit cost of the current block with dynamic trees; static_len is the same cost with the static
    * trees.
    */
   private long opt_len;
   private long static_len;
   /**
    * Bits written so far; _tr_flush_block returns it in bytes.
    */
   private long compressed_len;
   private int matches;

   /**
    * Bit length of the last end-of-block code sent, read by _tr_align.
    */
   private int last_eob_len;
   /**
    * Output bits not yet written, least significant first; bi_valid counts them and stays at most
    * 16.
    */
   private int bi_buf;
   private int bi_valid;

   /**
    * Lets tr_static_init build the shared static tables only once per class load.
    */
   private static boolean static_init_done = false;
   private static int static_ltree[] = new int[L_CODES + 2];
   private static int static_dtree[] = new int[D_CODES];
   private static byte _dist_code[] = new byte[DIST_CODE_LEN];
   /**
    * Maps match length minus 3 (0..255) to length codes 0..28.
    */
   private static byte _length_code[] = new byte[MAX_MATCH-MIN_MATCH+1];
   private static int base_length[] = new int[LENGTH_CODES];
   private static int base_dist[] = new int[D_CODES];
   public static final int BEST_COMPRESSION = 9;
   public static final int BEST_SPEED = 1;
   public static final int DEFAULT_COMPRESSION = -1;
   public static final int DEFAULT_STRATEGY = 0;
   public static final int DEFLATED = 8;
   public static final int FILTERED = 1;
   public static final int HUFFMAN_ONLY = 2;
   public static final int NO_COMPRESSION = 0;

   public Deflater() {
      this(DEFAULT_COMPRESSION, false);
   }

   public Deflater(int level) {
      this(level, false);
   }

   /**
    * setLevel validates the level before the window is allocated. The sizes are a 64 KiB window,
    * 32768-entry prev, 8192-entry head and 4096-symbol literal buffers. reset() then sets the
    * stream state and loads the per-level match settings.
    */
   public Deflater(int level, boolean nowrap) {
      dyn_ltree = new int[HEAP_SIZE];
      dyn_dtree = new int[2 * D_CODES + 1];
      bl_tree = new int[2 * BL_CODES + 1];
      bl_count = new int[MAX_BITS + 1];
      heap = new int[2 * L_CODES + 1];
      depth = new short[2 * L_CODES + 1];
      adler = new Adler32();
      this.nowrap = nowrap;
      noheader = nowrap;
      setLevel(level);
      w_bits = MAX_WBITS;
      w_size = 1 << w_bits;
      w_mask = w_size - 1;
      hash_bits = DEF_MEM_LEVEL + 7;
      hash_size = 1 << hash_bits;
      hash_mask = hash_size - 1;
      // Gives 5 bits per step, so after three insert_string steps a byte has shifted past the
      // 13-bit mask and only the last three bytes decide the hash.
      hash_shift = ((hash_bits + MIN_MATCH - 1) / MIN_MATCH);
      win = new byte[2 * w_size];
      prev = new short[w_size];
      head = new short[hash_size];
      lit_bufsize = 1 << (DEF_MEM_LEVEL + 6);
      pending_buf = new byte[4 * lit_bufsize];
      d_buf = new short[lit_bufsize];
      l_buf = new byte[lit_bufsize];
      reset();
   }

   /**
    * Emits an empty static-tree block, 3 header bits plus a 7-bit end-of-block code, so everything
    * before it can be flushed at a byte boundary. A second one follows when 1 + last_eob_len + 10
    * - bi_valid is below 9: with last_eob_len 3 and 7 bits still buffered that gives 7, so two
    * blocks are sent.
    */
   private void _tr_align() {
      send_bits(STATIC_TREES << 1, 3);
      send_code(END_BLOCK, static_ltree);
      compressed_len += 10L;
      bi_flush();
      if ((1 + last_eob_len + 10 - bi_valid) < 9) {
         send_bits(STATIC_TREES << 1, 3);
         send_code(END_BLOCK, static_ltree);
         compressed_len += 10L;
         bi_flush();
      }

      // 7 is the length of the static end-of-block code just sent.
      last_eob_len = 7;
   }

   /**
    * Picks the cheapest encoding for the symbols tallied since block_start. opt_lenb and
    * static_lenb are byte sizes including the 3-bit header, rounded up. A stored block costs len +
    * 4 bytes (LEN and NLEN) and wins when no larger and the raw bytes are still in the window.
    * Otherwise static trees win ties with dynamic ones. Example: opt_len 1000 gives (1000 + 10)
    * >>> 3 = 126 bytes, so up to 122 raw bytes would be stored.
    */
   private long _tr_flush_block(byte[] buf, int offset, int len, boolean last) {
      int max_blindex = 0;
      long opt_lenb;
      long static_lenb;
      if (level > 0) {
         if (data_type == UNKNOWN) {
            set_data_type();
         }

         build_tree(l_desc);
         build_tree(d_desc);
         max_blindex = build_bl_tree();
         opt_lenb = (opt_len + 3L + 7L) >>> 3;
         static_lenb = (static_len + 3L + 7L) >>> 3;
         if (static_lenb <= opt_lenb) {
            opt_lenb = static_lenb;
         }
      } else {
         // At level 0 both estimates exceed the stored cost, so a stored block is written whenever
         // buf is non-null.
         opt_lenb = static_lenb = len + 5;
      }

      if ((len + 4) <= opt_lenb && buf != null) {
         _tr_stored_block(buf, offset, len, last);
      } else if (static_lenb == opt_lenb) {
         // Block header: the type shifted left one bit, with the last-block flag in bit 0.
         send_bits(STATIC_TREES << 1 | (last ? 1 : 0), 3);
         compress_block(static_ltree, static_dtree);
         compressed_len += 3L + static_len;
      } else {
         send_bits(DYN_TREES << 1 | (last ? 1 : 0), 3);
         send_all_trees(l_desc.max_code + 1, d_desc.max_code + 1, max_blindex + 1);
         compress_block(dyn_ltree, dyn_dtree);
         compressed_len += 3L + opt_len;
      }
      // Clears the frequencies for the next block; the code lengths in the low halves stay.
      init_block();
      if (last) {
         // The final block is padded to a whole byte so the trailer starts byte-aligned.
         bi_windup();
         compressed_len += 7L;
      }

      return compressed_len >> 3;
   }

   /**
    * Builds the static tables if needed, binds each dynamic tree to its limits (literal tree extra
    * bits start at symbol 257) and empties the bit buffer.
    */
   private void _tr_init() {
      tr_static_init();
      compressed_len = 0L;
      l_desc = new TreeDesc(dyn_ltree, static_ltree, EXTRA_LBITS, LITERALS + 1, L_CODES, MAX_BITS);
      d_desc = new TreeDesc(dyn_dtree, static_dtree, EXTRA_DBITS, 0, D_CODES, MAX_BITS);
      bl_desc = new TreeDesc(bl_tree, null, EXTRA_BLBITS, 0, BL_CODES, MAX_BL_BITS);
      bi_buf = 0;
      bi_valid = 0;
      last_eob_len = 8;
      init_block();
   }

   /**
    * Writes the 3-bit stored header; copy_block then byte-aligns and writes LEN, NLEN and the raw
    * bytes. compressed_len is rounded up to a whole byte and grows by 8 bits per data byte plus 32
    * for LEN and NLEN.
    */
   private void _tr_stored_block(byte[] buf, int offset, int len, boolean last) {
      send_bits((STORED_BLOCK << 1) + (last ? 1 : 0), 3);
      compressed_len = (compressed_len + 3L + 7L) & -8L;
      compressed_len += ((len + 4) << 3);
      copy_block(buf, offset, len, true);
   }

   /**
    * Records one symbol and bumps its frequency: dist 0 means lc is a literal byte, otherwise lc
    * is match length minus 3. Distances are counted from 0 in the tables, so 1000 becomes 999 and
    * maps to _dist_code[256 + (999 >>> 7)] = _dist_code[263]. Returns true when one slot remains,
    * telling the caller to flush the block.
    */
   private boolean _tr_tally(int dist, int lc) {
      d_buf[last_lit] = (short)dist;
      l_buf[last_lit++] = (byte)lc;
      int lc_index = lc & 255;
      if (dist == 0) {
         dyn_ltree[lc_index] += 0x10000;
      } else {
         matches++;
         dist--;
         dyn_ltree[((_length_code[lc_index] & 255) + LITERALS + 1)] += 0x10000;
         int dcode = (dist < 256 ? _dist_code[dist] : _dist_code[256 + (dist >>> 7)]) & 255;
         dyn_dtree[dcode] += 0x10000;
      }

      return last_lit == lit_bufsize - 1;
   }

   /**
    * Writes out whole bytes, leaving at most 7 bits buffered.
    */
   private void bi_flush() {
      if (bi_valid == 16) {
         put_short(bi_buf);
         bi_buf = 0;
         bi_valid = 0;
      } else if (bi_valid >= 8) {
         put_byte(bi_buf);
         bi_buf >>= 8;
         bi_valid -= 8;
      }
   }

   /**
    * Reverses the low len bits of code, since Huffman codes go out first bit first while send_bits
    * writes least significant bit first. Example: code 3 (011) with len 3 gives 6 (110). len must
    * be at least 1, as the loop body runs once before testing.
    */
   private static int bi_reverse(int code, int len) {
      int res = 0;
      do {
         res |= code & 1;
         code >>>= 1;
         res <<= 1;
      } while (--len > 0);

      return res >> 1;
   }

   /**
    * Writes every buffered bit, ending on a byte boundary.
    */
   private void bi_windup() {
      if (bi_valid > 8) {
         put_short(bi_buf);
      } else if (bi_valid > 0) {
         put_byte(bi_buf);
      }
      bi_buf = 0;
      bi_valid = 0;
   }

   /**
    * Counts the run-length symbols needed to send both dynamic trees' lengths, builds the
    * code-length tree, and trims trailing unused entries in BL_ORDER while keeping at least 4. The
    * opt_len increase covers 3 bits per sent code-length-code length plus the 5-, 5- and 4-bit
    * counts HLIT, HDIST and HCLEN.
    */
   private int build_bl_tree() {
      scan_tree(dyn_ltree, l_desc.max_code);
      scan_tree(dyn_dtree, d_desc.max_code);
      build_tree(bl_desc);

      int max_blindex;
      for (max_blindex = BL_CODES - 1;
           max_blindex >= 3 && (bl_tree[BL_ORDER[max_blindex]] & 65535) == 0;
           max_blindex--) {
         ;
      }

      opt_len += 3 * (max_blindex + 1) + 5 + 5 + 4;
      return max_blindex;
   }

   /**
    * Builds a Huffman tree from desc.dyn_tree frequencies: nonzero leaves enter a min-heap, the
    * two lightest nodes are merged into a new node numbered from elems upward, and removed nodes
    * are stacked at heap_max so gen_bitlen can walk the tree root first. gen_bitlen turns parent
    * links into limited code lengths and gen_codes assigns codes; desc.max_code becomes the
    * largest symbol with nonzero frequency, or a forced dummy.
    */
   void build_tree(TreeDesc desc) {
      int tree[] = desc.dyn_tree;
      int stree[] = desc.static_tree;
      int elems = desc.elems;
      int max_code = -1;
      heap_len = 0;
      heap_max = HEAP_SIZE;
      for (int n = 0; n < elems; n++) {
         if ((tree[n] & ~65535) != 0) {
            heap[++heap_len] = max_code = n;
            depth[n] = 0;
         } else {
            // A zero-frequency symbol gets length 0, which gen_codes skips.
            tree[n] &= ~65535;
         }
      }

      // At least two symbols are forced to have codes, taking max_code + 1 while that is below 2
      // and symbol 0 otherwise, each with frequency 1. opt_len and static_len are lowered to
      // offset part of the cost gen_bitlen will add for them.
      while (heap_len < 2) {
         int node = heap[++heap_len] = max_code < 2 ? ++max_code : 0;
         tree[node] = (tree[node] & 65535) | 65536;
         depth[node] = 0;
         opt_len--;
         if (stree != null) {
            static_len -= stree[node] & 65535;
         }
      }

      desc.max_code = max_code;
      int n;
      // Heapifies from the last parent position down to the root.
      for (n = heap_len / 2; n >= 1; n--) {
         pqdownheap(tree, n);
      }
      int node = elems;
      do {
         n = heap[1];
         heap[1] = heap[heap_len--];
         pqdownheap(tree, 1);
         int m = heap[1];
         heap[--heap_max] = n;
         heap[--heap_max] = m;
         int fn = tree[n] & ~65535;
         int fm = tree[m] & ~65535;
         // The new node's frequency is the sum, and both children's low halves now point at it as
         // parent.
         tree[node] = (tree[node] & 65535) | (fn + fm);
         depth[node] = (short)((depth[n] > depth[m] ? depth[n] : depth[m]) + 1);
         tree[n] = fn | node;
         tree[m] = fm | node;
         heap[1] = node++;
         pqdownheap(tree, 1);
      } while (heap_len >= 2);

      // The root is stacked last, at heap[heap_max], where gen_bitlen starts.
      heap[--heap_max] = heap[1];
      gen_bitlen(desc);
      gen_codes(tree, max_code, bl_count);
   }

   /**
    * Replays the tallied symbols through the given trees. A match sends length symbol 257 + code
    * with extra bits length - base_length, then the distance code with its extra bits. Example:
    * match length 20 is stored as 17, which is length code 12 with base 16, so symbol 269 goes out
    * with 2 extra bits of value 1. Ends with the end-of-block code and records its length for
    * _tr_align.
    */
   private void compress_block(int[] ltree, int[] dtree) {
      int lx = 0;
      if (last_lit != 0) {
         do {
            int dist = d_buf[lx] & 65535;
            int lc = l_buf[lx++] & 255;
            if (dist == 0) {
               send_code(lc, ltree);
            } else {
               int code = _length_code[lc & 255] & 255;
               send_code(code + LITERALS + 1, ltree);
               byte extra = EXTRA_LBITS[code];
               if (extra != 0) {
                  send_bits(lc - base_length[code], extra);
               }
               // --dist converts the stored distance to the 0-based form the tables use.
               int dcode = ((--dist) < 256 ? _dist_code[dist] : _dist_code[256 + (dist >>> 7)]) & 255;
               send_code(dcode, dtree);
               byte dextra = EXTRA_DBITS[dcode];
               if (dextra != 0) {
                  send_bits(dist - base_dist[dcode], dextra);
               }
            }
         } while (lx < last_lit);
      }

      send_code(END_BLOCK, ltree);
      last_eob_len = ltree[END_BLOCK] & 65535;
   }

   /**
    * Raw bytes must start on a byte boundary, so the bit buffer is flushed first; with header, LEN
    * and its complement NLEN are written low byte first.
    */
   private void copy_block(byte[] buf, int offset, int len, boolean header) {
      bi_windup();
      last_eob_len = 8;
      if (header) {
         put_short(len);
         put_short(~len);
      }

      while (len-- != 0) {
         put_byte(buf[offset++]);
      }
   }

   public int deflate(byte[] output) {
      return deflate(output, 0, output.length);
   }

   /**
    * Writes up to length bytes into output at offset and returns how many were written; a return
    * of length means the array filled and more may be waiting. A call may emit the header, drain
    * pending bytes, run one compressor pass and, after finish() with all input consumed, append
    * the Adler-32 trailer.
    */
   public int deflate(byte[] output, int offset, int length) {
      if ((offset + length) > output.length || length < 0 || offset < 0) {
         throw new ArrayIndexOutOfBoundsException();
      }
      output_buf = output;
      next_out = offset;
      avail_out = length;
      if (avail_out == 0) {
         return 0;
      }
      if (status == INIT_STATE) {
         // Zlib header: method 8 with a 32K window gives 0x7800, level 6 adds 2 << 6 for 0x7880,
         // and rounding up to a multiple of 31 gives 0x789C. A preset dictionary, detected by a
         // nonzero strstart, sets bit 0x20 and its Adler-32 follows.
         int header = (DEFLATED + ((w_bits - 8) << 4)) << 8;
         int level_flags = (level - 1) >> 1;
         if (level_flags < 0) {
            level_flags = 0;
         }
         if (level_flags > 3) {
            level_flags = 3;
         }
         header |= (level_flags << 6);
         if (strstart != 0) {
            header |= PRESET_DICT;
         }
         header += 31 - header % 31;
         status = BUSY_STATE;
         put_shortMSB(header);
         if (strstart != 0) {
            int adler_value = (int)adler.getValue();
            put_shortMSB(adler_value >>> 16);
            put_shortMSB(adler_value & 65535);
            // The dictionary's checksum is already written, so the trailer checksum covers only
            // the input data.
            adler.reset();
         }
      }
      // Older output goes first; if it still doesn't fit, nothing new is compressed this call.
      if (pending != 0) {
         flush_pending();
         if (avail_out == 0) {
            return length;
         }
      }
      // Level 0 stores, 1 to 3 use the greedy matcher and 4 to 9 the lazy one.
      if (avail_in != 0 || lookahead != 0 || (do_finish && status != FINISH_STATE)) {
         int result;
         if (level > 3) {
            result = deflate_slow();
         } else if (level == 0) {
            result = deflate_stored();
         } else {
            result = deflate_fast();
         }
         // Once the final block has begun, later calls skip the compressor and only drain output
         // and write the trailer.
         if (result == BSTATE_FINISH_STARTED || result == BSTATE_FINISH_DONE) {
            status = FINISH_STATE;
         }
         if (result == BSTATE_NEED_MORE || result == BSTATE_FINISH_STARTED) {
            return length - avail_out;
         }
         // After a finished non-final block, an empty static block is appended so the output can
         // be flushed on a byte boundary.
         if (result == BSTATE_BLOCK_DONE) {
            _tr_align();
            flush_pending();
            if (avail_out == 0) {
               return length;
            }
         }
      }
      if (!do_finish) {
         return length - avail_out;
      }
      // The trailer is the Adler-32 of all input, high byte first; setting noheader keeps it from
      // being written twice, and with nowrap it is never written.
      if (!noheader) {
         int adler_value = (int)adler.getValue();
         put_shortMSB(adler_value >>> 16);
         put_shortMSB(adler_value & 65535);
         noheader = true;
      }
      flush_pending();
      // finished() turns true only once the trailer and every pending byte have reached the
      // caller.
      if (pending == 0) {
         have_finished = true;
      }

      return length - avail_out;
   }

   /**
    * Greedy matcher: at each position it takes the longest match found, or else a literal, without
    * looking further ahead. It returns NEED_MORE when input runs short before finish() or a flush
    * fills the output; strstart, lookahead and match_length carry progress across calls.
    */
   private int deflate_fast() {
      int hash_head = 0;
      while (true) {
         if (lookahead < MIN_LOOKAHEAD) {
            fill_window();
            if (lookahead < MIN_LOOKAHEAD && !do_finish) {
               return BSTATE_NEED_MORE;
            }
            if (lookahead == 0) {
               break;
            }
         }
         if (lookahead >= MIN_MATCH) {
            hash_head = insert_string(strstart);
         }
         // A hash_head of 0 means no candidate, and candidates must lie within w_size -
         // MIN_LOOKAHEAD (32506) bytes.
         if (hash_head != 0 && (strstart - hash_head) <= w_size - MIN_LOOKAHEAD && strategy != HUFFMAN_ONLY) {
            match_length = longest_match(hash_head);
         }
         boolean bflush;
         if (match_length >= MIN_MATCH) {
            bflush = _tr_tally(strstart - match_start, match_length - MIN_MATCH);
            lookahead -= match_length;
            // Matches up to max_insert_length have every covered position hashed so later searches
            // can find them; longer ones are skipped and only the hash is rebuilt from the two
            // bytes at the new strstart.
            if (match_length <= max_insert_length && lookahead >= MIN_MATCH) {
               // strstart is already hashed, so match_length - 1 more positions are added, leaving
               // strstart just past the match.
               match_length--;
               do {
                  strstart++;
                  hash_head = insert_string(strstart);
               } while (--match_length != 0);
               strstart++;
            } else {
               strstart += match_length;
               match_length = 0;
               ins_h = (((win[strstart] << hash_shift) ^ win[(strstart + 1)])) & hash_mask;
            }
         } else {
            bflush = _tr_tally(0, win[strstart] & 255);
            lookahead--;
            strstart++;
         }
         if (bflush) {
            flush_block(false);
            if (avail_out == 0) {
               return BSTATE_NEED_MORE;
            }
         }
      }

      flush_block(do_finish);
      if (avail_out == 0) {
         if (do_finish) {
            return BSTATE_FINISH_STARTED;
         }
         return BSTATE_NEED_MORE;
      }
      return do_finish ? BSTATE_FINISH_DONE : BSTATE_BLOCK_DONE;
   }

   /**
    * Lazy matcher: a match found at one position is held until the next position is searched, and
    * is emitted only if the new match is no longer; otherwise the held position becomes a literal.
    * match_available means the byte at strstart - 1 has not been emitted yet.
    */
   private int deflate_slow() {
      int hash_head = 0;

      while (true) {
         if (lookahead < MIN_LOOKAHEAD) {
            fill_window();
            if (lookahead < MIN_LOOKAHEAD && !do_finish) {
               return BSTATE_NEED_MORE;
            }
            if (lookahead == 0) {
               break;
            }
         }
         if (lookahead >= MIN_MATCH) {
            hash_head = insert_string(strstart);
         }
         prev_length = match_length;
         prev_match = match_start;
         match_length = MIN_MATCH - 1;
         // Only searches while the held match is shorter than max_lazy_match; otherwise
         // match_length stays 2 and the held match is taken.
         if (hash_head != 0 && prev_length < max_lazy_match
             && strstart - hash_head <= w_size - MIN_LOOKAHEAD) {
            if (strategy != HUFFMAN_ONLY) {
               match_length = longest_match(hash_head);
            }
            // Matches of 5 bytes or less are dropped under FILTERED, and 3-byte matches farther
            // than TOO_FAR (4096) are dropped in any strategy.
            if (match_length <= 5 && (strategy == FILTERED || (match_length == MIN_MATCH && (strstart - match_start) > TOO_FAR))) {
               match_length = MIN_MATCH - 1;
            }
         }
         if (prev_length >= MIN_MATCH && match_length <= prev_length) {
            // The held match started at strstart - 1 and strstart is already hashed, so
            // prev_length - 2 more positions are hashed, skipping any within 3 bytes of the data
            // end. Example: length 5 at p hashes p+2 to p+4, then strstart becomes p+5.
            int limit = strstart + lookahead - MIN_MATCH;
            boolean bflush = _tr_tally(strstart - 1 - prev_match, prev_length - MIN_MATCH);
            lookahead -= prev_length - 1;
            prev_length -= 2;
            do {
               if (++strstart <= limit) {
                  hash_head = insert_string(strstart);
               }
            } while (--prev_length != 0);
            match_available = false;
            match_length = MIN_MATCH - 1;
            strstart++;
            if (bflush) {
               flush_block(false);
               if (avail_out == 0) {
                  return BSTATE_NEED_MORE;
               }
            }
         } else if (match_available) {
            // The held byte becomes a literal; strstart and lookahead advance before the output
            // check so the next call resumes after it.
            boolean bflush = _tr_tally(0, win[strstart - 1] & 255);
            if (bflush) {
               flush_block(false);
            }
            strstart++;
            lookahead--;
            if (avail_out == 0) {
               return BSTATE_NEED_MORE;
            }
         } else {
            // Nothing held yet: hold this position and search the next one.
            match_available = true;
            strstart++;
            lookahead--;
         }
      }

      // A byte still held at the end of input goes out as a literal before the final block.
      if (match_available) {
         _tr_tally(0, win[strstart - 1] & 255);
         match_available = false;
      }
      flush_block(do_finish);
      if (avail_out == 0) {
         if (do_finish) {
            return BSTATE_FINISH_STARTED;
         }
         return BSTATE_NEED_MORE;
      }
      return do_finish ? BSTATE_FINISH_DONE : BSTATE_BLOCK_DONE;
   }

   /**
    * Level 0: copies input into the window and cuts it into stored blocks of at most
    * max_block_size bytes, 16379 with the default pending_buf, so a block and its 5 header bytes
    * fit in pending_buf.
    */
   private int deflate_stored() {
      int max_block_size = 65535;
      if (max_block_size > pending_buf.length - 5) {
         max_block_size = pending_buf.length - 5;
      }
      while (true) {
         if (lookahead <= 1) {
            fill_window();
            if (lookahead == 0) {
               if (!do_finish) {
                  return BSTATE_NEED_MORE;
               }
               flush_block(do_finish);
               if (avail_out == 0) {
                  return do_finish ? BSTATE_FINISH_STARTED : BSTATE_NEED_MORE;
               }
               return do_finish ? BSTATE_FINISH_DONE : BSTATE_BLOCK_DONE;
            }
         }
         strstart += lookahead;
         lookahead = 0;
         int max_start = block_start + max_block_size;
         // When the window holds more than one block, the block is cut at max_start and the excess
         // returns to lookahead for the next one.
         if (strstart >= max_start) {
            lookahead = strstart - max_start;
            strstart = max_start;
            flush_block(false);
            if (avail_out == 0) {
               return BSTATE_NEED_MORE;
            }
         }
         // The block is also flushed before the window needs sliding, since stored bytes are
         // copied from the window.
         if ((strstart - block_start) >= w_size - MIN_LOOKAHEAD) {
            flush_block(false);
            if (avail_out == 0) {
               return BSTATE_NEED_MORE;
            }
         }
      }
   }

   /**
    * Releases every buffer after marking the stream finished, so no method that uses them may be
    * called afterwards.
    */
   public void end() {
      avail_in = 0;
      finish();
      output_buf = null;
      input = null;
      win = null;
      head = null;
      prev = null;
      dyn_ltree = null;
      dyn_dtree = null;
      bl_tree = null;
      bl_count = null;
      heap = null;
      depth = null;
      l_buf = null;
      d_buf = null;
      l_desc = null;
      d_desc = null;
      bl_desc = null;
      adler = null;
   }

   /**
    * Reads input until at least MIN_LOOKAHEAD bytes lie past strstart or input runs out. When
    * strstart reaches 65274 with the defaults, the upper half is copied down, positions drop by
    * w_size, and hash entries that would go below 0 become 0, the no-candidate marker. block_start
    * may turn negative, which stops flush_block from offering the raw bytes.
    */
   private void fill_window() {
      do {
         int more = window_size - lookahead - strstart;
         if (strstart >= w_size + w_size - MIN_LOOKAHEAD) {
            System.arraycopy(win, w_size, win, 0, w_size);
            match_start -= w_size;
            strstart -= w_size;
            block_start -= w_size;
            int n = this.hash_size;
            int i = n;
            do {
               int entry = head[--i] & 65535;
               head[i] = (entry >= w_size ? (short)(entry - w_size) : 0);
            } while (--n != 0);
            n = w_size;
            i = n;
            do {
               int entry = prev[--i] & 65535;
               prev[i] = (entry >= w_size ? (short)(entry - w_size) : 0);
            } while (--n != 0);
            more += w_size;
         }
         if (avail_in == 0) {
            return;
         }
         lookahead += read_buf(win, strstart + lookahead, more);
         // Primes the rolling hash with the first two bytes so insert_string can add the third.
         if (lookahead >= MIN_MATCH) {
            ins_h = (win[strstart] << hash_shift ^ win[strstart + 1])
                    & hash_mask;
         }
      } while (lookahead < MIN_LOOKAHEAD && avail_in != 0);
   }

   /**
    * Runs end() when the object is collected.
    */
   protected void finalize() {
      end();
   }

   /**
    * After this, setInput is ignored and deflate writes the final block and trailer.
    */
   public void finish() {
      do_finish = true;
   }

   public boolean finished() {
      return have_finished;
   }

   /**
    * Passes the window bytes from block_start to strstart, or null once they have slid out, then
    * starts the next block at strstart and copies what fits to the caller.
    */
   private void flush_block(boolean last) {
      _tr_flush_block(block_start >= 0 ? win : null, block_start, strstart - block_start, last);
      block_start = strstart;
      flush_pending();
   }

   /**
    * Copies as many pending bytes as avail_out allows and advances both cursors; when pending
    * reaches 0, pending_out goes back to the start of the buffer.
    */
   private void flush_pending() {
      int len = pending;
      if (len > avail_out) {
         len = avail_out;
      }
      if (len == 0) {
         return;
      }
      System.arraycopy(pending_buf, pending_out, output_buf, next_out, len);
      next_out += len;
      pending_out += len;
      total_out += len;
      avail_out -= len;
      pending -= len;
      if (pending == 0) {
         pending_out = 0;
      }
   }

   /**
    * Walks the nodes stacked from heap_max upward, root first, giving each a length one more than
    * its parent's, capped at max_length; overflow counts capped nodes. Leaves add frequency times
    * (length + extra bits) to opt_len, and likewise to static_len with the static lengths. On
    * overflow, bl_count is rebalanced by moving a leaf from a shorter length down one level to
    * pair with an overflowed leaf, two overflows per step. Lengths are then reassigned, longest
    * first, to the lightest leaves.
    */
   private void gen_bitlen(TreeDesc desc) {
      int tree[] = desc.dyn_tree;
      int max_code = desc.max_code;
      int stree[] = desc.static_tree;
      byte extra[] = desc.extra_bits;
      int extra_base = desc.extra_base;
      int max_length = desc.max_length;
      int overflow = 0;

      for (int bits = 0; bits <= MAX_BITS; bits++) {
         bl_count[bits] = 0;
      }
      int h = heap_max;
      tree[heap[h]] &= ~65535;
      for (h++; h < HEAP_SIZE; h++) {
         int n = heap[h];
         // The parent's low half already holds its length here, because parents are visited before
         // their children.
         int bits = (tree[tree[n] & 65535] & 65535) + 1;
         if (bits > max_length) {
            bits = max_length;
            overflow++;
         }
         tree[n] = (tree[n] & ~65535) | bits;
         if (n <= max_code) {
            bl_count[bits]++;
            byte xbits = 0;
            if (n >= extra_base) {
               xbits = extra[n - extra_base];
            }
            int f = tree[n] >>> 16;
            opt_len += f * (bits + xbits);
            if (stree != null) {
               static_len += f * ((stree[n] & 65535) + xbits);
            }
         }
      }
      if (overflow == 0) {
         return;
      }
      
      do {
         int bits;
         for (bits = max_length - 1; bl_count[bits] == 0; bits--) {
            ;
         }
         bl_count[bits]--;
         bl_count[bits + 1] += 2;
         bl_count[max_length]--;
         overflow -= 2;
      } while (overflow > 0);
      for (int bits = max_length; bits != 0; bits--) {
         int n = bl_count[bits];
         while (n != 0) {
            int m = heap[--h];
            // Internal nodes are skipped; only leaves take the rebalanced lengths.
            if (m > max_code) {
               continue;
            }
            if ((tree[m] & 65535) != bits) {
               opt_len += (bits - (tree[m] & 65535)) * (tree[m] >>> 16);
               tree[m] = (tree[m] & ~65535) | bits;
            }
            n--;
         }
      }
   }

   /**
    * Assigns canonical codes: codes of one length are consecutive, starting at (first code of the
    * previous length + its count) << 1. Example: lengths 1, 2, 2 give codes 0, 10 and 11. Codes
    * are stored bit-reversed in the high half.
    */
   private static void gen_codes(int[] tree, int max_code, int[] bl_count) {
      int[] next_code = new int[MAX_BITS + 1];
      int code = 0;
      for (int bits = 1; bits <= MAX_BITS; bits++) {
         code += bl_count[bits - 1];
         code <<= 1;
         next_code[bits] = code;
      }

      for (int n = 0; n <= max_code; n++) {
         int len = tree[n] & 65535;
         if (len == 0) {
            continue;
         }
         tree[n] = (bi_reverse(next_code[len]++, len) << 16) | len;
      }
   }

   /**
    * Before the header is written this is the dictionary's checksum; afterwards it covers the
    * input read so far.
    */
   public int getAdler() {
      return(int)adler.getValue();
   }

   /**
    * Counts bytes moved into the window, not bytes handed to setInput.
    */
   public int getTotalIn() {
      return total_in;
   }

   public int getTotalOut() {
      return total_out;
   }

   /**
    * Clears the frequency halves of all three trees and counts END_BLOCK once, since every block
    * ends with it.
    */
   private void init_block() {
      for (int n = 0; n < L_CODES; n++) {
         dyn_ltree[n] &= 65535;
      }
      for (int n = 0; n < D_CODES; n++) {
         dyn_dtree[n] &= 65535;
      }
      for (int n = 0; n < BL_CODES; n++) {
         bl_tree[n] &= 65535;
      }
      dyn_ltree[END_BLOCK] = (dyn_ltree[END_BLOCK] & 65535) | 65536;
      static_len = opt_len = 0L;
      matches = 0;
      last_lit = 0;
   }

   /**
    * Adds pos to the hash chains and returns the previous position with the same hash, or 0 for
    * none: ins_h takes in the byte at pos + 2, prev links pos to the old head and head then points
    * at pos.
    */
   private int insert_string(int pos) {
      ins_h = ((ins_h << hash_shift ^ win[pos + (MIN_MATCH - 1)])) & hash_mask;
      short result;
      prev[pos & w_mask] = result = head[ins_h];
      head[ins_h] = (short)pos;
      return result & 65535;
   }

   /**
    * Clears the hash heads and loads the match settings for the current level.
    */
   private void lm_init() {
      window_size = 2 * w_size;
      for (int n = 0; n < hash_size; n++) {
         head[n] = 0;
      }
      good_match = CONFIG_GOOD_LENGTH[level];
      max_lazy_match = CONFIG_MAX_LAZY[level];
      // deflate_fast hashes every position of a match up to this length.
      max_insert_length = max_lazy_match;
      nice_match = CONFIG_NICE_LENGTH[level];
      max_chain_length = CONFIG_MAX_CHAIN[level];
      strstart = 0;
      block_start = 0;
      lookahead = 0;
      prev_length = MIN_MATCH - 1;
      match_length = MIN_MATCH - 1;
      match_available = false;
      ins_h = 0;
   }

   /**
    * Follows the hash chain from cur_match for the longest run equal to the bytes at strstart,
    * starting from prev_length so only longer matches count. It stops after chain_length steps (a
    * quarter once the held match reaches good_match), at positions at or below limit, or on
    * reaching nice_match; match_start records the best position. Each candidate is first checked
    * at the bytes where a longer match would end, then at its first two bytes, before the unrolled
    * loop compares eight bytes per test. The result never exceeds lookahead.
    */
   private int longest_match(int cur_match) {
      int chain_length = max_chain_length;
      int scan = this.strstart;
      int best_len = this.prev_length;
      int max_match = nice_match;
      // Positions at or below limit are more than 32506 bytes back and end the search.
      int limit = this.strstart - (w_size - MIN_LOOKAHEAD);
      if (limit <= 0) {
         limit = 0;
      }
      int strend = this.strstart + MAX_MATCH;
      byte scan_end1 = win[scan + best_len - 1];
      byte scan_end = win[scan + best_len];
      if (this.prev_length >= good_match) {
         chain_length >>= 2;
      }
      if (max_match > lookahead) {
         max_match = lookahead;
      }
      do {
         int cur = cur_match;
         if (win[cur + best_len] == scan_end && win[(cur + best_len - 1)] == scan_end1
             && win[cur] == win[scan] && win[++cur] == win[scan + 1]) {
            scan += 2;
            cur++;
            do {
               ;
            } while (win[++scan] == win[++cur] && win[++scan] == win[++cur]
                     && win[++scan] == win[++cur] && win[++scan] == win[++cur]
                     && win[++scan] == win[++cur] && win[++scan] == win[++cur]
                     && win[++scan] == win[++cur] && win[++scan] == win[++cur]
                     && scan < strend);
            // scan stopped at the first mismatch or at strend; a mismatch 10 bytes past strstart
            // gives len = 258 - 248 = 10.
            int len = MAX_MATCH - (strend - scan);
            scan = strend - MAX_MATCH;
            if (len > best_len) {
               this.match_start = cur_match;
               best_len = len;
               if (len >= max_match) {
                  break;
               }
               scan_end1 = win[scan + best_len - 1];
               scan_end = win[scan + best_len];
            }
         }
      } while ((cur_match = prev[cur_match & w_mask] & 65535) > limit && --chain_length != 0);
      if (best_len <= lookahead) {
         return best_len;
      }
      return lookahead;
   }

   /**
    * True when all input from setInput has been copied into the window, or once the stream has
    * finished.
    */
   public boolean needsInput() {
      return avail_in == 0 || have_finished;
   }

   /**
    * Sifts heap[k] down, swapping it with its smaller child until neither child is smaller;
    * smaller() breaks frequency ties by depth.
    */
   private void pqdownheap(int[] tree, int k) {
      int v = heap[k];
      for (int j = k << 1; j <= heap_len; j <<= 1) {
         if (j < heap_len && smaller(tree, heap[j + 1], heap[j], depth)) {
            j++;
         }
         if (smaller(tree, v, heap[j], depth)) {
            break;
         }
         heap[k] = heap[j];
         k = j;
      }
      heap[k] = v;
   }

   private void put_byte(int value) {
      pending_buf[pending++] = (byte)value;
   }

   /**
    * Low byte first, the order used for bit-buffer words and stored-block lengths.
    */
   private void put_short(int value) {
      pending_buf[pending++] = (byte)value;
      pending_buf[pending++] = (byte)(value >>> 8);
   }

   /**
    * High byte first, the order the zlib header and trailer use.
    */
   private void put_shortMSB(int value) {
      pending_buf[pending++] = (byte)(value >>> 8);
      pending_buf[pending++] = (byte)value;
   }

   /**
    * Copies up to size bytes of input into buf, updating the checksum and total_in; bytes are read
    * from the setInput array at this point, not when setInput was called.
    */
   private int read_buf(byte[] buf, int offset, int size) {
      int len = avail_in;
      if (len > size) {
         len = size;
      }
      if (len == 0) {
         return 0;
      }
      avail_in -= len;
      adler.update(input, next_in, len);
      System.arraycopy(input, next_in, buf, offset, len);
      next_in += len;
      total_in += len;
      return len;
   }

   /**
    * Returns to the initial stream state, keeping the level, strategy and nowrap setting; with
    * nowrap the header stage is skipped by starting in BUSY_STATE.
    */
   public void reset() {
      total_in = total_out = 0;
      data_type = UNKNOWN;
      output_buf = null;
      input = null;
      avail_in = pending = pending_out = 0;
      do_finish = have_finished = false;
      noheader = nowrap;
      status = noheader ? BUSY_STATE : INIT_STATE;
      adler.reset();
      _tr_init();
      lm_init();
   }

   /**
    * Counts in bl_tree the code-length symbols send_tree will emit for tree's lengths, run-length
    * encoded: zero runs use 17 or 18, runs of another length send it once and then 16 for 3 to 6
    * repeats, and shorter runs send each length. Example: five 8s after a different length count
    * one 8 and one 16.
    */
   private void scan_tree(int[] tree, int max_code) {
      int prev_len = -1;
      int next_len = tree[0] & 65535;
      int count = 0;
      int max_count = 7;
      int min_count = 4;
      if (next_len == 0) {
         max_count = 138;
         min_count = 3;
      }
      // Sets a guard length that matches nothing so the last run ends at max_code; send_tree
      // depends on this guard, so scan_tree must run first.
      tree[max_code + 1] |= 65535;
      for (int n = 0; n <= max_code; n++) {
         int cur_len = next_len;
         next_len = tree[n + 1] & 65535;
         if (++count < max_count && cur_len == next_len) {
            
         } else {
            if (count < min_count) {
               bl_tree[cur_len] += count << 16;
            } else if (cur_len != 0) {
               if (cur_len != prev_len) {
                  bl_tree[cur_len] += 65536;
               }
               bl_tree[REP_3_6] += 65536;
            } else if (count <= 10) {
               bl_tree[REPZ_3_10] += 65536;
            } else {
               bl_tree[REPZ_11_138] += 65536;
            }
            count = 0;
            prev_len = cur_len;
            if (next_len == 0) {
               max_count = 138;
               min_count = 3;
            } else if (cur_len == next_len) {
               max_count = 6;
               min_count = 3;
            } else {
               max_count = 7;
               min_count = 4;
            }
         }
      }
   }

   /**
    * Writes the dynamic block header: the HLIT, HDIST and HCLEN counts, the 3-bit code-length-code
    * lengths in BL_ORDER, then both trees' lengths run-length encoded.
    */
   private void send_all_trees(int lcodes, int dcodes, int blcodes) {
      send_bits(lcodes - 257, 5);
      send_bits(dcodes - 1, 5);
      send_bits(blcodes - 4, 4);
      for (int rank = 0; rank < blcodes; rank++) {
         send_bits(bl_tree[BL_ORDER[rank]] & 65535, 3);
      }
      send_tree(dyn_ltree, lcodes - 1); // literal tree
      send_tree(dyn_dtree, dcodes - 1); // distance tree
   }

   /**
    * Appends the low length bits of value to a 16-bit buffer, writing two bytes when it would
    * overflow; value must have no bits above length. Example: with 14 bits buffered and 5 more, 16
    * bits go out, value >>> 2 keeps the 3 that didn't fit and bi_valid becomes 3.
    */
   private void send_bits(int value, int length) {
      if (bi_valid > 16 - length) {
         bi_buf |= (value << bi_valid);
         put_short(bi_buf);
         bi_buf = value >>> (16 - bi_valid);
         bi_valid += length - 16;
      } else {
         bi_buf |= (value << bi_valid);
         bi_valid += length;
      }
   }

   /**
    * Sends the code held in the high half, using the length held in the low half.
    */
   private void send_code(int code, int[] tree) {
      send_bits(tree[code] >>> 16, tree[code] & 65535);
   }

   /**
    * Emits the lengths with bl_tree codes, following the same run rules as scan_tree, so the
    * counted frequencies match what is sent. A nonzero run first sends the length itself unless it
    * equals the previous one; the extra bits carry count - 3 or count - 11.
    */
   private void send_tree(int[] tree, int max_code) {
      int prev_len = -1;
      int next_len = tree[0] & 65535;
      int count = 0;
      int max_count = 7;
      int min_count = 4;
      if (next_len == 0) {
         max_count = 138;
         min_count = 3;
      }
      for (int n = 0; n <= max_code; n++) {
         int cur_len = next_len;
         next_len = tree[n + 1] & 65535;
         if (++count < max_count && cur_len == next_len) {
            continue;
         }
         if (count < min_count) {
            do {
               send_code(cur_len, bl_tree);
            } while (--count != 0);
         } else if (cur_len != 0) {
            if (cur_len != prev_len) {
               send_code(cur_len, bl_tree);
               count--;
            }
            send_code(REP_3_6, bl_tree);
            send_bits(count - 3, 2);
         } else if (count <= 10) {
            send_code(REPZ_3_10, bl_tree);
            send_bits(count - 3, 3);
         } else {
            send_code(REPZ_11_138, bl_tree);
            send_bits(count - 11, 7);
         }
         count = 0;
         prev_len = cur_len;
         if (next_len == 0) {
            max_count = 138;
            min_count = 3;
         } else if (cur_len == next_len) {
            max_count = 6;
            min_count = 3;
         } else {
            max_count = 7;
            min_count = 4;
         }
      }
   }

   public void setDictionary(byte[] dictionary) {
      setDictionary(dictionary, 0, dictionary.length);
   }

   /**
    * Preloads the window before the first deflate call; ignored once the header is written, and
    * rejected with nowrap since only the zlib header can announce it. The checksum covers the
    * whole dictionary but only the last 32506 bytes are kept, so a 40000-byte dictionary is copied
    * from offset 7494. strstart and block_start move past it so it is never emitted, and every
    * 3-byte position is hashed.
    */
   public void setDictionary(byte[] b, int start, int length) {
      if ((start + length) > b.length || length < 0 || start < 0) {
         throw new ArrayIndexOutOfBoundsException();
      }
      if (noheader) {
         throw new IllegalArgumentException();
      }
      if (status != INIT_STATE) {
         return;
      }
      // Fewer than MIN_MATCH bytes are ignored: strstart stays 0, so no dictionary flag is
      // written, and the checksum stays that of the data alone.
      if (length < MIN_MATCH) {
         return;
      }
      adler.update(b, start, length);
      int copy_len = w_size - MIN_LOOKAHEAD;
      if (length > copy_len) {
         start += length - copy_len;
         length = copy_len;
      }
      System.arraycopy(b, start, win, 0, length);
      block_start = strstart = length;
      ins_h = ((win[0] << hash_shift) ^ win[1]) & hash_mask;
      for (int n = 0; n <= length - MIN_MATCH; n++) {
         insert_string(n);
      }
   }

   public void setInput(byte[] b) {
      setInput(b, 0, b.length);
   }

   /**
    * Keeps a reference to b, and bytes are read from it during later deflate calls, so the range
    * must stay unchanged until needsInput() is true. Any unread earlier input is replaced, and the
    * call is ignored after finish().
    */
   public void setInput(byte[] b, int start, int length) {
      if ((start + length) > b.length || length < 0 || start < 0) {
         throw new ArrayIndexOutOfBoundsException();
      }
      if (do_finish) {
         return;
      }
      input = b;
      next_in = start;
      avail_in = length;
   }

   /**
    * Maps DEFAULT_COMPRESSION (-1) to 6 and accepts 0..9; each deflate call picks the compressor
    * from level, but lm_init reads the per-level match settings, so those follow a new level only
    * after reset().
    */
   public void setLevel(int level) {
      if (level == DEFAULT_COMPRESSION) {
         level = 6;
      } else if (level < NO_COMPRESSION || level > BEST_COMPRESSION) {
         throw new IllegalArgumentException();
      }
      this.level = level;
      method = level == NO_COMPRESSION ? (byte)STORED : (byte)DEFLATED;
   }

   /**
    * HUFFMAN_ONLY turns off match searching, and FILTERED makes deflate_slow drop matches of 5
    * bytes or less.
    */
   public void setStrategy(int strategy) {
      if (strategy != FILTERED && strategy != HUFFMAN_ONLY && strategy != DEFAULT_STRATEGY) {
         throw new IllegalArgumentException();
      }
      this.strategy = strategy;
   }

   /**
    * Bytes 0-6 and 128-255 count as binary and 7-127 as text; binary wins when its count exceeds a
    * quarter of the text count, as 101 does against 400.
    */
   private void set_data_type() {
      int n = 0;
      int ascii_freq = 0;
      int binary_freq = 0;
      while (n < 7) {
         binary_freq += dyn_ltree[n++] >>> 16;
      }
      while (n < 128) {
         ascii_freq += dyn_ltree[n++] >>> 16;
      }
      while (n < LITERALS) {
         binary_freq += dyn_ltree[n++] >>> 16;
      }
      data_type = binary_freq > (ascii_freq >> 2) ? BINARY : ASCII;
   }

   /**
    * Orders nodes by frequency, then by depth.
    */
   private static boolean smaller(int[] tree, int n, int m, short[] depth) {
      int fn = tree[n] >>> 16;
      int fm = tree[m] >>> 16;
      return (fn < fm || (fn == fm && depth[n] < depth[m]));
   }

   /**
    * Builds the shared tables: length and distance code lookups with their base values, and the
    * static literal/length and distance codes.
    */
   private static void tr_static_init() {
      if (static_init_done) {
         return;
      }
      int[] bl_count = new int[MAX_BITS + 1];
      int length = 0;
      int code;
      for (code = 0; code < LENGTH_CODES - 1; code++) {
         base_length[code] = length;
         for (int n = 0; n < (1 << EXTRA_LBITS[code]); n++) {
            _length_code[length++] = (byte)code;
         }
      }

      // The loop ends with index 255, match length 258, which is reassigned to code 28 so that
      // length uses symbol 285 with no extra bits.
      _length_code[length - 1] = (byte)code;
      int dist = 0;
      int dcode;
      for (dcode = 0; dcode < 16; dcode++) {
         base_dist[dcode] = dist;
         for (int n = 0; n < (1 << EXTRA_DBITS[dcode]); n++) {
            _dist_code[dist++] = (byte)dcode;
         }
      }

      // Distances from 256 up are grouped by 128, so codes 16 to 29 each fill 2^(extra - 7)
      // entries starting at _dist_code[258], with code 29 ending at index 511.
      int dist_hi = dist >> 7;
      for (; dcode < D_CODES; dcode++) {
         base_dist[dcode] = dist_hi << 7;
         for (int n = 0; n < (1 << (EXTRA_DBITS[dcode] - 7)); n++) {
            _dist_code[256 + dist_hi++] = (byte)dcode;
         }
      }

      for (int bits = 0; bits < MAX_BITS; bits++) {
         bl_count[bits] = 0;
      }
      int n = 0;
      // Static literal/length code lengths: 8 bits for 0-143, 9 for 144-255, 7 for 256-279 and 8
      // for 280-287.
      while (n <= 143) {
         static_ltree[n++] = 8;
         bl_count[8]++;
      }
      while (n <= 255) {
         static_ltree[n++] = 9;
         bl_count[9]++;
      }
      while (n <= 279) {
         static_ltree[n++] = 7;
         bl_count[7]++;
      }
      while (n <= 287) {
         static_ltree[n++] = 8;
         bl_count[8]++;
      }
      gen_codes(static_ltree, L_CODES + 1, bl_count);
      for (int i = 0; i < D_CODES; i++) {
         // Each static distance code is its own 5-bit index, stored reversed.
         static_dtree[i] = (bi_reverse(i, 5) << 16) | 5;
      }
      static_init_done = true;
   }
}
