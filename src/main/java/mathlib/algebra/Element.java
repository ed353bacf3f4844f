package mathlib.algebra;

import mathlib.javaccTree.Expression;

// Simple data node for storage in Tnode class. 
// Also used as a data node for storage in Term of Expression.
public class Element {
	
	/**
	 * ElementType does not override equals, so == and equals both compare identity against these
	 * fixed instances.
	 */
	public static class ElementType {
		ElementType(String string) {
			image = string;
		}
		String image = "";
		public String toString() {
			return image;
		}
		public static final ElementType UNDEFINED 	= new ElementType("UNDEFINED");
		public static final ElementType INTEGER 	= new ElementType("INTEGER");	
		public static final ElementType FLOAT 		= new ElementType("FLOAT");
		public static final ElementType DOUBLE 		= new ElementType("DOUBLE");
		/**
		 * Every numeric element has type NUMBER. Its actual kind is kept in numSubType.
		 */
		public static final ElementType NUMBER 		= new ElementType("NUMBER");// it is used for all integer, float and double literals
		public static final ElementType IDENTIFIER 	= new ElementType("IDENTIFIER");
		public static final ElementType FUNCTION 	= new ElementType("FUNCTION");
		public static final ElementType OPERATION 	= new ElementType("OPERATION");
		public static final ElementType EXPRESSION 	= new ElementType("EXPRESSION");
	}

	public ElementType type = ElementType.UNDEFINED;
	public ElementType numSubType = ElementType.UNDEFINED;// DOUBLE FLOAT INTEGER
	public Number number = null;
	public String identifier = "";// it is used for IDENTIFIER, FUNCTION and OPERATION
	public Expression expression = null;// used for EXPRESSION and FUNCTION IDENTIFIERS - like f(x)
	public Expression functionBody = null;// is needed only for actual FUNCTION identifiers
	// Actual function is a user defined one identifier that has a real formula (differs from f(x))
	// When we expand an expression we expand only functions with actual formula
	// and do not expand non-actual ones like f(x) - because they are not real functions.
	// f(x) IS IDENTIFIER THAT LOOKS LIKE A FUNCTION (JUST LIKE X IS USUALLY USED TO DEFINE SUCH THINGS)
	// functionBody is a formula that is needed to be optionally replaced against another one function
	// IF functionBody is null we treat a function as non-actual one f(x)
	
	public Element() {
	}
	
	/**
	 * The type argument becomes numSubType. It must match the runtime class of number, because the
	 * typed getters cast to it; for example, INTEGER with 1.5 makes getInteger throw
	 * ClassCastException.
	 */
	public Element(ElementType type, Number number) {
		this.numSubType = type;
		this.type = ElementType.NUMBER;
		this.number = number;
	}
	
	public Element(ElementType type, String identifier) {
		this.type = type;
		this.identifier = identifier;
	}

	public Element(ElementType type, Expression expression) {
		this.type = type;
		this.expression = expression;
	}

	// Shallow copy of all fields - expressions are shared by reference
	public Element(Element elem) {	
		this.type = elem.type;
		this.numSubType = elem.numSubType;
		this.number = elem.number;
		this.identifier = elem.identifier;
		this.expression = elem.expression;
		this.functionBody = elem.functionBody;
	}
	
	public Element clone() {
		// Identifier strings are shared. Only FUNCTION also deep-copies its expression and
		// functionBody.
		if (type.equals(ElementType.IDENTIFIER) || type.equals(ElementType.FUNCTION) || type.equals(ElementType.OPERATION)) {
			Element newElem = new Element(type, identifier);
			if (type.equals(ElementType.FUNCTION)) {
				if (expression != null)
					newElem.expression = expression.clone();
				if (functionBody != null)
					newElem.functionBody = functionBody.clone();
			}
			return newElem;
		} else if (type.equals(ElementType.EXPRESSION)) {
			// An EXPRESSION element needs a non-null expression here.
			return new Element(type, expression.clone());
		} else {
			// Any other type, UNDEFINED included, comes back with type NUMBER and the same boxed
			// value.
			return new Element(this.numSubType, number);
		}
	}
	
	public void clear() {
		this.type = ElementType.UNDEFINED;
		this.numSubType = ElementType.UNDEFINED;
		this.number = null;
		this.identifier = "";
		this.expression = null;
		this.functionBody = null;
	}
	
	/**
	 * functionBody is not checked, so an element holding only a body still counts as empty.
	 */
	public boolean isEmpty() {
		if (
				this.type == ElementType.UNDEFINED &&
				this.numSubType == ElementType.UNDEFINED && 
				this.number == null && 
				this.identifier.isEmpty() && 
				this.expression == null) {
			return true;
		} else {
			return false;
		}
	}
	
	// Not deep - only reference comparison is used for References
	public boolean equal(Element element) {
		boolean part1 = false;
		boolean part2 = false;
		boolean part3 = false;
		part1 = 
				this.type == element.type &&
				this.numSubType == element.numSubType && 
				this.identifier.equals(element.identifier);
		// When either number is null, the numbers count as equal. The same holds for the
		// expressions below.
		if (this.number != null && element.number != null)
			part2 = this.equalNumbers(element);
		else
			part2 = true;
		if (this.expression != null && element.expression != null) {
			if (this.expression == element.expression)
				part3 = true;
		} else
			part3 = true;
			
		if (part1 && part2 && part3)
			return true;
		else
			return false;
	}
	
	/**
	 * This returns false for subtypes other than DOUBLE, FLOAT and INTEGER. Double.equals treats
	 * NaN as equal to NaN and 0.0 as different from -0.0.
	 */
	public boolean equalNumbers(Element element) {
		if (numSubType.equals(element.numSubType)) {
			if (numSubType.equals(ElementType.DOUBLE)) {
				if (getDouble().equals(element.getDouble())) {
					return true;
				}
			} else if (numSubType.equals(ElementType.FLOAT)) {
				if (getFloat().equals(element.getFloat())) {
					return true;
				}
			} else if (numSubType.equals(ElementType.INTEGER)) {
				if (getInteger().equals(element.getInteger())) {
					return true;
				}
			}
		}
		return false;
	}
		
	public String toString() {
		if (type.equals(ElementType.IDENTIFIER) || type.equals(ElementType.FUNCTION) || type.equals(ElementType.OPERATION))
			return identifier;
		else if (type.equals(ElementType.EXPRESSION))
			return new StringBuilder().append("(").append(expression.toString()).append(")").toString();
		else
			return number.toString();
	}
	
	/**
	 * There is no conversion between kinds: a DOUBLE element returns null from getInteger.
	 */
	public Integer getInteger() {
		if (numSubType == ElementType.INTEGER)
			return (Integer)number;
		else
			return null;
	}

	public Float getFloat() {
		if (numSubType == ElementType.FLOAT)
			return (Float)number;
		else
			return null;
	}
	
	public Double getDouble() {
		if (numSubType == ElementType.DOUBLE)
			return (Double)number;
		else
			return null;
	}
	
	/**
	 * The setters leave numSubType unchanged, so the boxed class must still match it for the
	 * getters' casts.
	 */
	public void setInteger(Integer number) {
		this.number = number;
	}

	public void setFloat(Float number) {
		this.number = number;
	}
	
	public void setDouble(Double number) {
		this.number = number;
	}
	
	public void setExpression(Expression expression) {
		this.expression = expression;
	}

	public Expression getFunctionBody() {
		return functionBody;
	}

	public void setFunctionBody(Expression functionBody) {
		this.functionBody = functionBody;
	}

	public static void main(String[] args) 
	{
		Element e1 = new Element(ElementType.INTEGER, 123);
		// The cast matches because 123 autoboxes to Integer under the INTEGER subtype.
		Integer i = (Integer)e1.number;
		e1.number = i * 2;
		String val = e1.number.toString();
		System.out.println(val);
		Element e2 = new Element(ElementType.FLOAT, 123.0f);
		Float f = (Float)e2.number;
		e2.number = f * 2.0f;
		val = e2.number.toString();
		System.out.println(val);
		e2 = new Element(ElementType.DOUBLE, 123.45);
		Double d = (Double)e2.number;
		e2.number = d * 2.0;
		val = e2.number.toString();
		System.out.println(val);
	}	
}
