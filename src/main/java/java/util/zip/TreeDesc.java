/*
 * Holds the parameters of one Huffman tree: dynamic and static code arrays, extra-bit table and
 * base, element count and maximum code length.
 */
package java.util.zip;

/** Description of a Huffman tree. */
class TreeDesc {
byte[] extra_bits;
int extra_base;
int elems;
int max_length;
int[] dyn_tree;
int[] static_tree;
int max_code;

TreeDesc (int[] dyn_tree, int[] static_tree, byte[] extra_bits, int extra_base,
          int elems, int max_length) {
	this.dyn_tree     = dyn_tree;
	this.static_tree  = static_tree;
	this.extra_bits   = extra_bits;
	this.extra_base   = extra_base;
	this.elems        = elems;
	this.max_length   = max_length;
}
}
