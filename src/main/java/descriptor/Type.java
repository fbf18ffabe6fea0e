package descriptor;

/**
 * A Java field or method type. This class can be used to make it easier to
 * manipulate type and method descriptors.
 *
 */
public class Type {
	/**
	 * The <tt>void</tt> type.
	 */
	public static final Type VOID = new Type(0, null, 1443168256, 1);
	/**
	 * The <tt>boolean</tt> type.
	 */
	public static final Type BOOLEAN = new Type(1, null, 1509950721, 1);
	/**
	 * The <tt>char</tt> type.
	 */
	public static final Type CHAR = new Type(2, null, 1124075009, 1);
	/**
	 * The <tt>byte</tt> type.
	 */
	public static final Type BYTE = new Type(3, null, 1107297537, 1);
	/**
	 * The <tt>short</tt> type.
	 */
	public static final Type SHORT = new Type(4, null, 1392510721, 1);
	/**
	 * The <tt>int</tt> type.
	 */
	public static final Type INT = new Type(5, null, 1224736769, 1);
	/**
	 * The <tt>float</tt> type.
	 */
	public static final Type FLOAT = new Type(6, null, 1174536705, 1);
	/**
	 * The <tt>long</tt> type.
	 */
	public static final Type LONG = new Type(7, null, 1241579778, 1);
	/**
	 * The <tt>double</tt> type.
	 */
	public static final Type DOUBLE = new Type(8, null, 1141048066, 1);
	/**
	 * The sort of this type: 0 to 8 for primitive types, 9 for arrays, 10 for
	 * object references and 11 for anything else (method descriptors).
	 */
	public final int sort;

	/**
	 * A buffer containing the internal name of this Java type. This field is
	 * only used for reference types.
	 */
	public final char[] buf;
	/**
	 * The offset of the internal name of this Java type in {@link #buf buf} or,
	 * for primitive types, a packed value whose highest byte is the
	 * descriptor character.
	 */
	public final int offset;
	/**
	 * The length of the internal name of this Java type.
	 */
	public final int length;

	/**
	 * Returns the descriptor corresponding to this Java type.
	 * 
	 * @return the descriptor corresponding to this Java type.
	 */
	public String getDescriptor() {
		// A null buf marks a primitive type; every other sort reads its characters from buf.
		StringBuffer buf = new StringBuffer();
		if (this.buf == null) {
			// The unsigned shift keeps the masked highest byte in 0 to 255, so the char is the
			// descriptor character without sign extension.
			buf.append((char) ((offset & 0xFF000000) >>> 24));
		} else if (sort == 10) {
			// References store only the internal name, so the 'L' and ';' are added back, e.g.
			// "java/lang/String" becomes "Ljava/lang/String;".
			buf.append('L');
			buf.append(this.buf, offset, length);
			buf.append(';');
		} else { // array or method descriptor
			// Arrays and method descriptors keep the full descriptor text, so it is copied as is.
			buf.append(this.buf, offset, length);
		}
		return buf.toString();
	}

	/**
	 * Constructs a type.
	 * 
	 * @param sort
	 *            the sort of the type to be constructed.
	 * @param buf
	 *            a buffer containing the descriptor, or null for primitive
	 *            types.
	 * @param off
	 *            the offset of this descriptor in the buffer.
	 * @param len
	 *            the length of this descriptor.
	 */
	public Type(final int sort, final char[] buf, final int off, final int len) {
		this.sort = sort;
		this.buf = buf;
		this.offset = off;
		this.length = len;
	}

	/**
	 * Returns the Java type corresponding to the given type descriptor.
	 * 
	 * @param buf
	 *            a buffer containing a type descriptor.
	 * @param off
	 *            the offset of this descriptor in the buffer.
	 * @return the Java type corresponding to the given type descriptor.
	 */
	public static Type readType(final char[] buf, final int off) {
		// The descriptor must be well formed: an unterminated "L..." or "[" runs past the end and
		// throws ArrayIndexOutOfBoundsException.
		switch (buf[off]) {
		case 'V':
			return VOID;
		case 'Z':
			return BOOLEAN;
		case 'C':
			return CHAR;
		case 'B':
			return BYTE;
		case 'S':
			return SHORT;
		case 'I':
			return INT;
		case 'F':
			return FLOAT;
		case 'J':
			return LONG;
		case 'D':
			return DOUBLE;
		case '[':
			// Counts the leading '[' characters, then takes the element type, so len+1 is the
			// whole descriptor, e.g. "[[I" gives 3 and "[Ljava/lang/String;" gives 19.
			int len = 1;
			while (buf[off + len] == '[') {
				++len;
			}
			if (buf[off + len] == 'L') {
				++len;
				while (buf[off + len] != ';') {
					++len;
				}
			}
			return new Type(9, buf, off, len + 1);
		case 'L':
			// Offset+1 and len-1 drop the 'L' and ';', e.g. "Ljava/lang/String;" gives offset 1
			// and length 16.
			len = 1;
			while (buf[off + len] != ';') {
				++len;
			}
			return new Type(10, buf, off + 1, len - 1);
		default:
			// Any other first character, such as '(', is taken as a method descriptor running to
			// the end of the buffer.
			return new Type(11, buf, off, buf.length - off);
		}
	}

	/**
	 * Returns the Java types corresponding to the argument types of the given
	 * method descriptor.
	 * 
	 * @param methodDescriptor
	 *            a method descriptor.
	 * @return the Java types corresponding to the argument types of the given
	 *         method descriptor.
	 */
	public static Type[] getArgumentTypes(final String methodDescriptor) {
		char[] buf = methodDescriptor.toCharArray();
		// Starts at 1 to skip '('. This first pass only counts arguments so the array can be
		// sized: '[' adds nothing itself and its element type is counted once.
		int off = 1;
		int size = 0;
		while (true) {
			char car = buf[off++];
			if (car == ')') {
				break;
			} else if (car == 'L') {
				while (buf[off++] != ';') {
				}
				++size;
			} else if (car != '[') {
				++size;
			}
		}
		Type[] args = new Type[size];
		off = 1;
		size = 0;
		// The second pass advances by each parsed type's width, e.g. "(I[JLjava/lang/String;)V"
		// yields 3 types.
		while (buf[off] != ')') {
			args[size] = readType(buf, off);
			// Object types store their length without 'L' and ';', so 2 is added back, e.g. 16+2 =
			// 18 characters for "Ljava/lang/String;".
			off += args[size].length + (args[size].sort == 10 ? 2 : 0);
			size += 1;
		}
		return args;
	}

	/**
	 * Returns the Java type corresponding to the given type descriptor.
	 * 
	 * @param desc
	 *            a type descriptor.
	 * @return the Java type corresponding to the given type descriptor.
	 */
	public static Type getType(final String desc) {
		final char[] cc = desc.toCharArray();
		return readType(cc, 0);
	}

	/**
	 * Returns the Java type corresponding to the given internal name.
	 * 
	 * @param internalName
	 *            an internal name.
	 * @return the Java type corresponding to the given internal name.
	 */
	public static Type getObjectType(final String internalName) {
		char[] buf = internalName.toCharArray();
		// Takes an internal name, not a descriptor. A leading '[' means an array, kept whole;
		// otherwise it is an object name with no 'L' or ';'. An empty name throws.
		return new Type(buf[0] == '[' ? 9 : 10, buf, 0, buf.length);
	}

	/**
	 * Parses the given string containing a valid Java type descriptor and
	 * returns the corresponding Java type.
	 * 
	 * @param typeDescriptor
	 *            a Java type descriptor.
	 * @return the Java type corresponding to the given type descriptor.
	 */
	public static Type parseType(final String typeDescriptor) {
		char[] buf = typeDescriptor.toCharArray();
		return readType(buf, 0);
	}

	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Type)) {
			return false;
		}
		Type t = (Type) o;
		if (sort != t.sort) {
			return false;
		}
		// Primitive types are compared by sort alone; arrays, objects and method types compare
		// their characters.
		if (sort >= 9) {
			if (length != t.length) {
				return false;
			}
			int off = offset, otherOff = t.offset;
			for (int i = off, end = i + length; i < end; i++) {
				if (buf[i] != t.buf[otherOff++]) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns a hash code value for this Java type.
	 * 
	 * @return a hash code value for this Java type.
	 */
	public int hashCode() {
		int hc = 13 * sort;
		// Hashes only characters that equals compares, so equal types give equal hash codes.
		if (sort >= 9) {
			for (int i = offset, end = i + length; i < end; i++) {
				hc = 17 * (hc + buf[i]);
			}
		}
		return hc;
	}

	/**
	 * Returns a string representation of this type.
	 * 
	 * @return the descriptor of this type.
	 */
	public String toString() {
		return getDescriptor();
	}
}
