package unnamed;

/**
 * <p>Arithmetic over the prime field GF(modulus), using exponent and logarithm
 * tables built from a generator.</p>
 *
 * <p>Elements of the field are represented as an {@code int}.</p>
 */
public final class ModulusGF {
	
	/**
	 * Field of 929 elements with generator 3.
	 */
	public static final ModulusGF PDF417_GF = new ModulusGF(929, 3); // A = 3
	
	public final int modulus;
	public final int[] expTable;
	public final int[] logTable;
	public final ModulusPoly zero;
	public final ModulusPoly one;
	
	public ModulusGF(int modulus, int generator) {
		this.modulus = modulus;
		expTable = new int[modulus];
		logTable = new int[modulus];
		int x = 1;
		// expTable[i] = generator^i mod modulus; for 929 and 3: 1, 3, 9, 27, ...
		for (int i = 0; i < modulus; i++) {
			expTable[i] = x;
			x = (x * generator) % modulus;
		}
		// Stops before modulus-1, because expTable[modulus-1] is 1 again and would overwrite
		// logTable[1] = 0.
		for (int i = 0; i < modulus - 1; i++) {
			logTable[expTable[i]] = i;
		}
		// logTable[0] == 0 but this should never be used
		zero = new ModulusPoly(this, new int[] { 0 });
		one = new ModulusPoly(this, new int[] { 1 });
	}
	
	/**
	 * @return the monomial representing coefficient * x^degree
	 */
	public ModulusPoly buildMonomial(int degree, int coefficient) {
		if (degree < 0) {
			throw new IllegalArgumentException();
		}
		if (coefficient == 0) {
			return zero;
		}
		// Index 0 holds the highest-degree term, so the monomial is the coefficient followed by
		// degree zeros.
		int[] coefficients = new int[degree + 1];
		coefficients[0] = coefficient;
		return new ModulusPoly(this, coefficients);
	}
	
	/**
	 * @return discrete logarithm of a to the generator's base
	 */
	public int log(int a) {
		if (a == 0) {
			throw new IllegalArgumentException();
		}
		return logTable[a];
	}
	
	/**
	 * @return multiplicative inverse of a
	 */
	public int inverse(int a) {
		if (a == 0) {
			throw new ArithmeticException();
		}
		// a^-1 = g^(modulus-1-log a); e.g. inverse(3) = expTable[927].
		return expTable[modulus - logTable[a] - 1];
	}
	
	/**
	 * @return product of two elements
	 */
	public int multiply(int a, int b) {
		if (a == 0 || b == 0) {
			return 0;
		}
		// Exponents add modulo modulus-1, the order of the generator's powers.
		return expTable[(logTable[a] + logTable[b]) % (modulus - 1)];
	}

	/**
	 * @return sum of two elements
	 */
	public int add(int a, int b) {
		// Both inputs must already lie in [0, modulus).
		return (a + b) % modulus;
	}
	
	/**
	 * @return difference a - b
	 */
	public int subtract(int a, int b) {
		// Adding modulus first keeps the dividend non-negative for inputs in range.
		return (a + modulus - b) % modulus;
	}

}
