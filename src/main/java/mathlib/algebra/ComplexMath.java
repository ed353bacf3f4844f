/*
 * Complex arithmetic and elementary functions with no state of their own. Each method reads the
 * parts of its ComplexNumber arguments, applies the standard formula and returns a new
 * ComplexNumber; none of them changes its inputs. tan, tanh, log10, the hyperbolic functions and
 * the inverse trig functions are built from exp, log and the ComplexNumber instance methods.
 */
package mathlib.algebra;

public class ComplexMath {
	
	public ComplexNumber add(ComplexNumber c1, ComplexNumber c2) {
		Double r = c1.getReal() + c2.getReal();
		Double i = c1.getImaginary() + c2.getImaginary();
		ComplexNumber cn = new ComplexNumber(r, i);
		return cn;
	}

	public ComplexNumber subtract(ComplexNumber c1, ComplexNumber c2) {
		Double r = c1.getReal() - c2.getReal();
		Double i = c1.getImaginary() - c2.getImaginary();
		ComplexNumber cn = new ComplexNumber(r, i);
		return cn;
	}

	public ComplexNumber multiply(ComplexNumber c1, ComplexNumber c2) {
		Double r = c1.getReal() * c2.getReal() - c1.getImaginary() * c2.getImaginary();
		Double i = c1.getReal() * c2.getImaginary() + c1.getImaginary() * c2.getReal();
		ComplexNumber cn = new ComplexNumber(r, i);
		return cn;
	}

	/**
	 * Multiplies by the conjugate of c2, with t = |c2|^2. For example, (1+2i)/(3+4i) gives t = 25,
	 * r = (3+8)/25 = 0.44 and i = (6-4)/25 = 0.08. A zero c2 makes t zero and both parts NaN for a
	 * finite c1.
	 */
	public ComplexNumber divide(ComplexNumber c1, ComplexNumber c2) {
		Double t = Math.pow(c2.getReal(), 2.0) + Math.pow(c2.getImaginary(), 2.0);
		Double r = (c1.getReal() * c2.getReal() + c1.getImaginary() * c2.getImaginary()) / t;
		Double i = (c2.getReal() * c1.getImaginary() - c2.getImaginary() * c1.getReal()) / t;
		ComplexNumber cn = new ComplexNumber(r, i);
		return cn;
	}
	
	/**
	 * A real base with a real exponent is kept apart from the general polar formula, so real
	 * results get an exact zero imaginary part. isReal compares the imaginary part with 0.0 by
	 * unboxing, so both arguments need non-null parts.
	 */
	public ComplexNumber raiseOnPower(ComplexNumber c1, ComplexNumber c2) {
		if (c1.isReal() && c2.isReal()) {
			Double r1 = c1.getReal();
			Double r2 = c2.getReal();
			// An exponent with no fractional part, such as 3.0, goes straight to Math.pow, which
			// also gets the sign right for a negative base: (-2)^3 = -8.
			if (r2 - r2.intValue() == 0.0) {
				/*
				 * Целая степень
				 */
				Double r = Math.pow(r1, r2);
				ComplexNumber cn = new ComplexNumber(r);
				return cn;
			} else {
				/*
				 * Не целая степень
				 */
				if (r1 < 0.0) {
					/*
					 * z = -|z| = ( |z|*cos(pi) +i*|z|*sin(pi) )
					 * z^c = (|z|)^c * ( cos(рi*c) + i*sin(pi*c) )
					 */
					Double t = Math.pow(-r1, r2);
					Double r = null;
					// Math.cos(PI*0.5) is not exactly zero in double arithmetic, so this case
					// forces a zero real part. For example, (-4)^0.5 gives t = 2, r = 0 and i =
					// 2*sin(PI/2) = 2, that is 2i.
					if (r2 == 0.5) {
						r = 0.0;
					}
					else {
						r = t * Math.cos(Math.PI*r2);
					}
					Double i = t * Math.sin(Math.PI*r2);
					ComplexNumber cn = new ComplexNumber(r, i);
					return cn;
				}
				else {
					Double r = Math.pow(r1, r2);
					ComplexNumber cn = new ComplexNumber(r);
					return cn;
				}
			}
		} else {
			/*
			 * Общий случай возведения комплексного в комплексном
			 * z1 ^ z2 = |z1|^m * exp ( -n*f )*{ cos( m * f + n * ln(|z1|) ) + i * 
			 * sin( m * f + n * ln(|z1|) ) }
			 * z2  = m + i*n, f = atan( v/u ),
			 * z1 = u + v*i
			 */
			Double t = Math.pow(c1.getReal(), 2.0) + Math.pow(c1.getImaginary(), 2.0);
			// t is |c1|^2, and f is the argument of c1 from atan2, which keeps the quadrant that
			// atan(v/u) in the formula above would lose. t^(m/2) is |c1|^m, and log(t)/2 is
			// ln|c1|.
			Double f = Math.atan2(c1.getImaginary(), c1.getReal());
			Double p = Math.pow(t, (c2.getReal()/2.0) ) * Math.pow(Math.E, ( - c2.getImaginary() * f ) );
			Double q = c2.getReal() * f + c2.getImaginary() * Math.log(t) / 2.0;
			/*
			 * Если q кратно Pi или Pi/2 нужно возвращать определённые значения синуса и 
			 * косинуса: 1, 0, -1. При всех остальных значениях можно использовать функции 
			 * JavaMath...
			 */
			Double rel = q / Math.PI;
			// rem is q modulo PI, and intPart is q/PI truncated toward zero. Its parity picks the
			// sign of the exact values below; for example, q = -PI gives intPart = -1, which is
			// odd.
			Double rem = q % Math.PI;
			int intPart = rel.intValue();
			boolean even = ( intPart % 2 == 0 ) ? true : false;
		
			if (rem != 0.0 && rem != 0.5) {
				Double r = p * Math.cos(q);
				Double i = p * Math.sin(q);
				ComplexNumber cn = new ComplexNumber(r, i);
				return cn;
			}
			else {
				Double sinq = 0.0, cosq = 0.0;
				// Example: i^2 has t = 1, f = PI/2, p = 1 and q = PI. rem is 0 and intPart 1 is
				// odd, so the result is exactly -1 + 0i rather than carrying Math.sin(PI) ≈
				// 1.2e-16 in the imaginary part.
				if (rem == 0.0) {
					if (even) {
						cosq = 1.0; sinq = 0.0;
					}
					else {
						cosq = -1.0; sinq = 0.0;
					}
				}
				else {
					if (even) {
						cosq = 0.0; sinq = 1.0;
					}
					else {
						cosq = 0.0; sinq = -1.0;
					}
				}
				Double r = p * cosq;
				Double i = p * sinq;
				ComplexNumber cn = new ComplexNumber(r, i);
				return cn;
			}
		}
	}

	public ComplexNumber sin(ComplexNumber c) {
		Double r = Math.sin(c.getReal())*Math.cosh(c.getImaginary());
		Double i = Math.cos(c.getReal())*Math.sinh(c.getImaginary());
		ComplexNumber cn = new ComplexNumber(r, i);
		return cn;
	}

	public ComplexNumber cos(ComplexNumber c) {
		Double r = Math.cos(c.getReal()) * Math.cosh(c.getImaginary());
		Double i = -Math.sin(c.getReal()) * Math.sinh(c.getImaginary());
		ComplexNumber cn = new ComplexNumber(r, i);
		return cn;
	}

	public ComplexNumber tan(ComplexNumber arg) {
		return sin(arg).divide(cos(arg));
	}

	public ComplexNumber acos(ComplexNumber arg) {
		ComplexNumber one = new ComplexNumber ( 1.0);
		ComplexNumber two = new ComplexNumber ( 2.0);
		ComplexNumber half = new ComplexNumber ( 0.5);
		// acos(z) = -i*ln(z + (z^2 - 1)^0.5). The square root uses the general polar raiseOnPower
		// of ComplexNumber, and the product with -i is done by swapping parts: (x + iy)*(-i) = y -
		// ix.
		ComplexNumber root = (arg.raiseOnPower(two).subtract(one)).raiseOnPower(half);
		ComplexNumber cn = log(arg.add(root));
		Double r = cn.getImaginary();
		Double i = -1.0 * cn.getReal();
		cn = new ComplexNumber(r, i);
		return cn;
	}

	public ComplexNumber asin(ComplexNumber arg) {
		ComplexNumber one = new ComplexNumber ( 1.0);
		ComplexNumber two = new ComplexNumber ( 2.0);
		ComplexNumber half = new ComplexNumber ( 0.5);
		ComplexNumber root = (one.subtract(arg.raiseOnPower(two))).raiseOnPower(half);
		// r and i are the parts of i*arg + root, since i*(u + iv) = -v + iu. The log of that,
		// times -i, is asin(arg).
		Double r = -arg.getImaginary() + root.getReal();
		Double i = arg.getReal() + root.getImaginary();
		ComplexNumber cn = new ComplexNumber(r, i);
		cn = log(cn);
		r = cn.getImaginary();
		i = -1.0 * cn.getReal();
		cn = new ComplexNumber(r, i);
		return cn;
	}

	public ComplexNumber atan(ComplexNumber arg) {

		ComplexNumber one = new ComplexNumber ( 1.0);
		// cn is i*arg, and l1 - l2 is ln(1 - i*arg) - ln(1 + i*arg). The final swap multiplies
		// that by i/2 to give atan(arg).
		Double r = -1.0 * arg.getImaginary(); Double i = arg.getReal();
		ComplexNumber cn = new ComplexNumber(r, i);
		ComplexNumber l1 = log(one.subtract(cn));
		r = -1.0 * arg.getImaginary(); i = arg.getReal();
		cn = new ComplexNumber(r, i);
		ComplexNumber l2 = log(one.add(cn) );
		cn = l1.subtract(l2);
		r = -1.0 * cn.getImaginary() / 2.0; i = cn.getReal() / 2.0;
		cn = new ComplexNumber(r, i);
		return cn;
	}

	public ComplexNumber cosh(ComplexNumber arg) {
		ComplexNumber mone = new ComplexNumber(-1.0);
		ComplexNumber two = new ComplexNumber(2.0);
		return exp(arg).add(exp( 
			mone.multiply(arg)
		)).divide(two);
	}

	public ComplexNumber sinh(ComplexNumber arg) {
		ComplexNumber mone = new ComplexNumber(-1.0);
		ComplexNumber two = new ComplexNumber(2.0);
		return exp(arg).subtract(exp( 
			mone.multiply(arg)
		)).divide(two);
	}

	public ComplexNumber tanh(ComplexNumber arg) {
		return sinh(arg).divide(cosh(arg));
	}

	public ComplexNumber log10(ComplexNumber arg) {
		// Change of base, ln(arg)/ln(10). With a zero arg, log returns null and the divide call
		// throws NullPointerException.
		ComplexNumber larg = log(arg);
		ComplexNumber l10 = new ComplexNumber(Math.log(10.0));
		return larg.divide(l10);
	}

	public ComplexNumber log(ComplexNumber arg) {
		Double a = arg.getReal();
		Double b = arg.getImaginary();
		// Zero has no logarithm, so 0 + 0i returns null. Otherwise the result is ln|arg| +
		// i*atan2(b, a), with the imaginary part in [-PI, PI].
		if (a != 0.0 || b != 0.0) {
			Double r = Math.log(Math.pow(Math.pow(a, 2.0)+Math.pow(b,2.0), 0.5));
			Double i = Math.atan2(b, a);
			ComplexNumber cn = new ComplexNumber(r, i);
			return cn;
		}
		else
			return null;
	}
	
	public ComplexNumber exp(ComplexNumber arg) {
		/*
		 * Вычисляем exp(x+i*y) = EXP(x) * (cos(y) + i*sin(y))
		 */
		Double a = arg.getReal();
		Double b = arg.getImaginary();
		Double expa = Math.exp(a);
		Double r = expa * Math.cos(b);
		Double i = expa * Math.sin(b);
		ComplexNumber cn = new ComplexNumber(r, i);
		return cn;
	}
	
}
