/*
 * A mutable complex value with boxed real and imaginary parts. Its arithmetic methods return new
 * objects and leave both operands unchanged, and the Double overloads lift a real number to value
 * + 0i before reusing the complex versions. The arithmetic methods, isImaginary and toString all
 * unbox or dereference the parts, so an object from the no-argument constructor needs both parts
 * set first.
 */
package mathlib.algebra;

public class ComplexNumber {

	private Double real = null;
	private Double imaginary = null;
	
	
	/**
	 * Both parts stay null until setReal and setImaginary are called.
	 */
	public ComplexNumber() {
		super();
		this.real = null;
		this.imaginary = null;
	}

	public ComplexNumber(Double real) {
		super();
		this.real = real;
		this.imaginary = 0.0;
	}

	public ComplexNumber(Double real, Double imaginary) {
		super();
		this.real = real;
		this.imaginary = imaginary;
	}

	/**
	 * Copies the two Double references. Double is immutable, so a later setter call on either
	 * object does not affect the other.
	 */
	public ComplexNumber(ComplexNumber other) {
		super();
		this.real = other.real;
		this.imaginary = other.imaginary;
	}
	
	public Double getReal() {
		return real;
	}
	public void setReal(Double real) {
		this.real = real;
	}
	public Double getImaginary() {
		return imaginary;
	}
	
	public void setImaginary(Double imaginary) {
		this.imaginary = imaginary;
	}
	
	/**
	 * The boxed imaginary part is unboxed to compare with 0.0, so -0.0 also counts as real. A null
	 * imaginary part alongside a non-null real part throws NullPointerException.
	 */
	public boolean isReal() {
		if (this.real != null && this.imaginary == 0.0)
			return true;
		else
			return false;
	}

	public boolean isImaginary() {
		if (this.real == 0.0 && this.imaginary != null)
			return true;
		else
			return false;
	}

	public ComplexNumber add (ComplexNumber other) {
		Double r = this.real + other.real;
		Double i = this.imaginary + other.imaginary;
		ComplexNumber cn = new ComplexNumber(r, i);
		return cn;
	}

	public ComplexNumber subtract (ComplexNumber other) {
		Double r = this.real - other.real;
		Double i = this.imaginary - other.imaginary;
		ComplexNumber cn = new ComplexNumber(r, i);
		return cn;
	}

	public ComplexNumber multiply (ComplexNumber other) {
		Double r = this.real * other.real - this.imaginary * other.imaginary;
		Double i = this.real * other.imaginary + this.imaginary * other.real;
		ComplexNumber cn = new ComplexNumber(r, i);
		return cn;
	}

	public ComplexNumber divide (ComplexNumber other) {
		Double t = Math.pow(other.real, 2.0) + Math.pow(other.imaginary, 2.0);
		Double r = (this.real * other.real + this.imaginary * other.imaginary) / t;
		Double i = (other.real * this.imaginary - other.imaginary * this.real) / t;
		ComplexNumber cn = new ComplexNumber(r, i);
		return cn;
	}

	public ComplexNumber add (Double other) {
		return this.add(new ComplexNumber(other));
	}

	public ComplexNumber subtract (Double other) {
		return this.subtract(new ComplexNumber(other));
	}

	public ComplexNumber multiply (Double other) {
		return this.multiply(new ComplexNumber(other));
	}

	public ComplexNumber divide (Double other) {
		return this.divide(new ComplexNumber(other));
	}
	
	/**
	 * Besides the setters, this is the only method that changes this object in place; for example,
	 * 3 + 4i becomes 4 + 3i.
	 */
	public void swapRealAndImaginary() {
		Double temp = this.real;
		this.real = this.imaginary;
		this.imaginary = temp;
	}
	
	public ComplexNumber raiseOnPower(ComplexNumber other) {
		/*
		 * z1 ^ z2 = |z1|^m * exp ( -n*f )*{ cos( m * f + n * ln(|z1|) ) + i * 
		 * sin( m * f + n * ln(|z1|) ) }
		 * z2  = m + i*n, f = atan( v/u ),
		 * z1 = u + v*i
		 */
		Double t = Math.pow(this.real, 2.0) + Math.pow(this.imaginary, 2.0);
		// This is the general polar power with no exact special cases, so results that ought to be
		// real carry rounding. For example, (-1)^0.5 gives t = 1, f = PI, p = 1, q = PI/2 and a
		// real part of about 6.1e-17 instead of 0.
		Double f = Math.atan2(this.imaginary, this.real);
		Double p = Math.pow(t, (other.real / 2.0) ) * Math.pow(Math.E, ( - other.imaginary * f ) );
		Double q = other.real * f + other.imaginary * Math.log(t) / 2.0;
		Double r = p * Math.cos(q);
		Double i = p * Math.sin(q);
		ComplexNumber cn = new ComplexNumber(r, i);
		return cn;
	}
	
	@Override
	public String toString() {
		// A negative imaginary part prints with its sign after the marker, for example 3.0 +
		// i*-2.0.
		return this.real.toString() + " + i*" + this.imaginary.toString();
	}
	
}
