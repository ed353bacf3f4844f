/*
 * Models one signed product-and-quotient term of an algebraic expression. A term is a sign held as
 * an Operation constant plus a flat list of tree nodes in which value nodes alternate with "*" or
 * "/" operation nodes, and the first operator is normally left out. Nearly every method turns that
 * list into operator/value pairs with makePairNodesArray, then filters, merges or rewrites the
 * pairs, writes them back with addElementsFromArray and strips a leading "*" with
 * removeStarNodeInFront. Numeric factors are folded into one constant: a single double, or, when
 * AnalyticCalc.scientificMode is set, a numerator and denominator reduced through the per-term
 * calc. Other passes merge equal bases into power nodes, cancel factors, split powers of one-term
 * bases, resolve special powers and substitute identifiers or functions, often recursing into
 * nested Expression nodes. Many passes replace the list or edit and share node objects with their
 * inputs, so a caller that needs the old state must clone first.
 */
package mathlib.algebra;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import mathlib.calculator.AnalyticCalc;
import mathlib.calculator.Location;
import mathlib.calculator.Ratio;
import mathlib.javaccTree.Expression;
import mathlib.javaccTree.Tnode;

/**
 * Represents one of many additive group elements in expression
 * 
 */
public class Term {
	/**
	 * Enumerates possible operations between elements
	 *
	 */
	public static class Operation {
		/**
		 * Operation does not override equals, so the equals calls in this file compare instances
		 * by reference, and two operations match only when they are the same one of the three
		 * constants below. The image is the text written in front of a term by toString and
		 * getAllElements.
		 */
		Operation (String image) {
			this.image = image;
		}
		String image = "";
		public String toString() {
			return image;
		}
		/**
		 * UNDEFINED has an empty image, so a cleared term prints no sign; togleOperationSign turns
		 * it into PLUS and getOperationAsInt reports it as -1.
		 */
		public final static  Operation UNDEFINED = new Operation(""); /** undefined operation*/
		public final static Operation PLUS = new Operation("+");  /** unary or binary PLUS*/	
		public final static Operation MINUS = new Operation("-"); /** unary or binary MINUS */
	}
	/**
	 * Helper class contains a pair right part of expression
	 * plus tye type of operation between right part and left part
	 */
	public class PairNodes {
		/**
		 * nodeOper holds the "*" or "/" operation node that applies to nodeVal. The class does not
		 * override equals or hashCode, so collections of pairs match by identity, and content
		 * comparison has to go through equal.
		 */
		public Tnode nodeOper = null;
		public Tnode nodeVal = null;
		public PairNodes(Tnode oper, Tnode val) {
			nodeOper = oper;
			nodeVal = val;			
		}
		/**
		 * Both the operator and the value must match through Tnode.equal, so a multiplied x and a
		 * divided x are different pairs.
		 */
		public boolean equal(PairNodes nodes) {
			if (nodes.nodeOper.equal(this.nodeOper) && nodes.nodeVal.equal(this.nodeVal)) {
				return true;
			}
			return false;
		}
		/**
		 * Operator text followed by value text, so "/" and b give "/b".
		 */
		public String toString() {
			return nodeOper.toString() + nodeVal.toString();
		}
	}
	/**
	 * Hash set of PairNodes
	 *
	 */
	public class SetPairNodes {
		/**
		 * Although it is a HashSet, pairs keep identity equality, so two pairs with equal content
		 * are both stored; this lets equal match duplicate factors such as x*x one by one.
		 */
		private Set<PairNodes> pairs = new HashSet<PairNodes>();
		
		public SetPairNodes(ArrayList<PairNodes> arrayPairs) {
			pairs = new HashSet<PairNodes>();
			pairs.addAll(arrayPairs);
		}
		public boolean containsObjectCompareValue(PairNodes otherPair) {
			for (PairNodes pair : pairs) {
				if (pair.equal(otherPair)) {
					return true;
				}
			}
			return false;
		}
		/**
		 * Returns the stored pair rather than the argument, so the caller can remove that exact
		 * object from the set. HashSet iteration order is not defined, so with duplicates any of
		 * the equal pairs may come back.
		 */
		public PairNodes getObjectWithSameValue(PairNodes otherPair) {
			for (PairNodes pair : pairs) {
				if (pair.equal(otherPair)) {
					return pair;
				}
			}
			return null;
		}
		/**
		 * The text follows HashSet iteration order, so factors may appear in a different order
		 * than in the term.
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer();
			for (PairNodes pair : pairs) {
				buf.append(pair.toString());
			}
			return buf.toString();
		}
	}
	/**
	 * Sign of the whole term. The arithmetic here produces only PLUS and MINUS, while clear sets
	 * UNDEFINED.
	 */
	private Operation operation = Operation.PLUS; 
	/**
	 * Factors in written order, value nodes separated by operation nodes, e.g. [2, *, x, /, y].
	 * The list may start with an operation node, normally "/" after a rewrite, which
	 * makePairNodesArray reads as the first factor's operator.
	 */
	private ArrayList<Tnode> elements = new ArrayList<Tnode>();
	/**
	 * Helper for ratio reduction, parsing exponent text and building power nodes. A new one is
	 * created with every Term, including the temporary Term in makePairNodes.
	 */
	private AnalyticCalc calc = new AnalyticCalc();

	/**
	 * PairNodes is an inner class and needs an enclosing Term, so a throwaway Term hosts it; the
	 * pair does not use any state of that Term.
	 */
	public static PairNodes makePairNodes(Tnode oper, Tnode val) {
		Term term = new Term();
		return term.new PairNodes(oper, val);
	}
	/**
	 * Term constructor
	 */
	public Term() {
		
	}
	
	/**
	 * Term constructor
	 * @param node Node that represents an expression
	 */
	public Term(Tnode node) {
		elements.add(node);
		operation = Operation.PLUS;
	}
	
	/**
	 * Term constructor 
	 * @param oper Operation at the beginning of expression, e.g. +
	 */
	public Term(Operation oper) {
		// Starts with no factors, which addElement and addOperation then fill.
		operation = oper;
	}
	
	/**
	 * Term constructor
	 * @param oper Operation at the beginning of expression, e.g. +
	 * @param elems Array of nodes that represent expression
	 */
	public Term(Operation oper, ArrayList<Tnode> elems) {
		// The given list is stored itself, not copied, so later edits by the caller or by this
		// term's in-place methods are seen on both sides.
		operation = oper;
		elements = elems;
	}
	/**
	 * Term constructor
	 */
	public Term(ArrayList<Tnode> elems) {
		// An empty list gives an empty PLUS term. A leading "+" or "-" node sets the sign and is
		// left out of the factors. A leading operation with any other identifier, such as "*" or
		// "/", makes the constructor return early with no factors and the default PLUS. Without a
		// leading operation, all nodes are copied and the sign is PLUS.
		if (!elems.isEmpty()) {
			Tnode signNode = elems.get(0);
			if (signNode.type == Element.ElementType.OPERATION) {
				if (signNode.identifier.equals("+")) {
					operation = Operation.PLUS;
				} else if (signNode.identifier.equals("-")) {
					operation = Operation.MINUS;
				} else {
					return;
				}
				// Copying starts at index 1 so the sign node never becomes a factor; the caller's
				// list itself is not kept.
				for (int k = 1; k < elems.size(); ++k) {
					elements.add(elems.get(k));
				}
			} else {
				operation = Operation.PLUS;
				elements.addAll(elems);
			}
		}
	}
	/**
	 * Finds the operator of the given value node by identity, not by content. The first factor
	 * reports "*" unless the list starts with an operation node, and a node that is not in the
	 * term gives an empty string.
	 */
	public String getNodeOperation(Tnode node) {
		 String operation = "";
		 ArrayList<PairNodes> pairs = makePairNodesArray(getElements());
		 for (PairNodes pair : pairs) {
			 if (pair.nodeVal == node) {
				 operation = pair.nodeOper.identifier;
				 break;
			 }
		 }
		 return operation;
	}
	public Operation getOperation() {
		return operation;
	}
	
	/**
	 * Anything other than PLUS maps to -1, including UNDEFINED after clear.
	 */
	public Integer getOperationAsInt() {
		if (operation.equals(Operation.PLUS)) {
			return new Integer(1);
		} else {
			return new Integer(-1);
		}
	}
	
	public void setOperation(Operation operation) {
		this.operation = operation;
	}
	
	/**
	 * Only 1 and -1 are recognized; any other value, including 0, leaves the sign unchanged.
	 */
	public void setOperation(int operation) {
		if (operation == 1) {
			this.operation = Operation.PLUS;
		} else if (operation == -1){
			this.operation = Operation.MINUS;
		}
	}
	
	/**
	 * Returns the live list, so edits by the caller change this term directly.
	 */
	public ArrayList<Tnode> getElements() {
		return elements;
	}
	
	/**
	 * Stores the caller's list itself, not a copy.
	 */
	public void setElements(ArrayList<Tnode> elements) {
		this.elements = elements;
	}
	
	/**
	 * Builds a fresh list that starts with an operation node carrying the sign text, so a MINUS
	 * term x*y gives [-, x, *, y]. This is the shape that the Term(ArrayList) constructor reads
	 * back and that addTerms hands to Expression. The factor nodes are shared, not cloned.
	 */
	public ArrayList<Tnode> getAllElements() {
		ArrayList<Tnode> all = new ArrayList<Tnode>();
		Tnode node = new Tnode(Element.ElementType.OPERATION, operation.toString());
		all.add(node);
		for (Tnode n : elements) {
			all.add(n);
		}
		return all;
	}
	
	public void addElement(Tnode node) {
		elements.add(node);
	}
	
	public void addElement(Element elem) {
		Tnode node = new Tnode(elem);
		elements.add(node);
	}

	/**
	 * Appends an operation node only. The value/operator alternation of the list depends on the
	 * caller interleaving this with addElement.
	 */
	public void addOperation(String oper) {
		Tnode node = new Tnode(Element.ElementType.OPERATION, oper);
		elements.add(node);
	}
	/**
	 * An index at or past the end gives null, while a negative index reaches ArrayList.get and
	 * throws IndexOutOfBoundsException. Positions count operation nodes too, so index 2 of [a, *,
	 * b] is b.
	 */
	public Tnode getElement(int index) {
		Tnode node = null;
		if (index < elements.size()) {
			return elements.get(index);
		}
		return node;
	}
	/**
	 * Matching is by toString text, so a different node object, or a differently built node that
	 * prints the same, counts as present.
	 */
	public boolean containsNode(Tnode node) {
		String strNode = node.toString();
		for (Tnode nd : elements) {
			String srtNd = nd.toString();
			if (strNode.equals(srtNd)) {
				return true;
			}
		}
		return false;
	}
	public boolean containsNode(String strNode) {
		for (Tnode nd : elements) {
			String srtNd = nd.toString();
			if (strNode.equals(srtNd)) {
				return true;
			}
		}
		return false;
	}
	public Tnode getNode(String strNode) {
		for (Tnode nd : elements) {
			String srtNd = nd.toString();
			if (strNode.equals(srtNd)) {
				return nd;
			}
		}
		return null;
	}
	/**
	 * Indexes at or above size are ignored without error; positions include operation nodes.
	 */
	public void replace(int index, Tnode node) {
		if (index < elements.size()) {
			elements.set(index, node);
		}		
	}
	/**
	 * The index must be below size, so this method cannot append at the end; addElement does that.
	 */
	public void insert(int index, Tnode node) {
		if (index < elements.size()) {
			elements.add(index, node);
		}		
	}
	/**
	 * Operation nodes count as elements, so a list holding only a leading operator is not empty.
	 */
	public boolean isEmpty() {
		if (elements.size() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Each factor is cloned through Tnode.clone into a new list, while the Operation constant is
	 * shared.
	 */
	public Term clone() {
		ArrayList<Tnode> newElements = new ArrayList<Tnode>();
		for (Tnode node : elements) {
			newElements.add(node.clone());
		}
		Term term = new Term(operation, newElements);
		return term;
	}
	
	/**
	 * Leaves the sign UNDEFINED, so toString prints no sign and the next togleOperationSign gives
	 * PLUS.
	 */
	public void clear() {
		operation = Operation.UNDEFINED;
		elements = new ArrayList<Tnode>();
	}
	
	/**
	 * Puts all elements inside a term into an array list of PairNodes 
	 * node-operation pair - node_val
	 * @param elems List of tree nodes that represents expression inside a term 
	 * @return Array of pairs {node - operation, node -value}, or array of pairs
	 * {node_val : op} * node_val : op*..
	 */
	public ArrayList<Term.PairNodes> makePairNodesArray(ArrayList<Tnode> elems) {
		// Each value node becomes one pair with the operation node just before it. A value at
		// index 0 or 1 takes firstnodeOper instead, which is "*" unless index 0 holds an
		// operation, so [/, b, *, c] gives (/,b),(*,c) and [a, /, b] gives (*,a),(/,b). The pairs
		// refer to the term's own nodes, except the default "*", which is a new node.
		ArrayList<Term.PairNodes> pairNodes = new ArrayList<Term.PairNodes>();
	    Tnode firstnodeOper = new Tnode(Element.ElementType.OPERATION, "*");

		for (int k = 0; k < elems.size(); ++k) {
			Tnode node = elems.get(k);
			if (node.type != Element.ElementType.OPERATION) {
				// From index 2 on, a value is kept only if an operation node stands right before
				// it; a value directly after another value at that position produces no pair.
				if (k > 1) {
					Tnode nodeOperLeft = elems.get(k-1);
					if (nodeOperLeft.type == Element.ElementType.OPERATION) {
						PairNodes pair = new PairNodes(nodeOperLeft, node);
						pairNodes.add(pair);
					}
				} else {
					PairNodes pair = new PairNodes(firstnodeOper, node);
					pairNodes.add(pair);
				}
			} else if (k == 0) {
				// Only an operation at the very start is remembered; operations further on are
				// read through elems.get(k-1) when their value is reached.
				firstnodeOper = node;
			}
		}
		return pairNodes;
	}
	
	/**
	 * Puts all non numerical pairs of nodes from the supplied array into a new array
	 * @param elems List of tree nodes that represents expression inside a term 
	 * @return Array of pairs {node - operation, node -value} where the node has no numerical value like 1.34
	 */
	public ArrayList<Term.PairNodes> makeNonNumericalPairNodesArray(ArrayList<Tnode> elems) {
		// Same walk as makePairNodesArray, but values with a numerical value are left out and a
		// value at index 0 or 1 is always paired with a fresh "*" node.
		ArrayList<Term.PairNodes> pairNodes = new ArrayList<Term.PairNodes>();
		
		for (int k = 0; k < elems.size(); ++k) {
			Tnode node = elems.get(k);
			if (node.type != Element.ElementType.OPERATION && !node.hasNumericalValue()) {
				if (k > 1) {
					Tnode nodeOperLeft = elems.get(k-1);
					if (nodeOperLeft.type == Element.ElementType.OPERATION) {
						PairNodes pair = new PairNodes(nodeOperLeft, node);
						pairNodes.add(pair);
					}
				} else {
				    Tnode nodeOper = new Tnode(Element.ElementType.OPERATION, "*");
					PairNodes pair = new PairNodes(nodeOper, node);
					pairNodes.add(pair);
				}
			} 
		}
		return pairNodes;
	}	
	
	/**
	 * Functional identity check 
	 * @param term Term with which to check functional identity
	 * @return boolean True if two terms have equal values 
	 */
	public boolean equal(Term term) {
		// check the operation
		if (!operation.equals(term.operation)) {
			// Signs are compared by identity, since Operation keeps Object.equals, so a PLUS and a
			// MINUS term with the same factors are never equal.
			return false;
		}
		// let's try to compare 
		ArrayList<Term.PairNodes> aThisPairs = makePairNodesArray(elements);
		// Both sides become operator/value pairs so that factor order does not matter: a*b and b*a
		// give the same pairs in different order.
		ArrayList<Term.PairNodes> aOtherPairs = makePairNodesArray(term.elements);
		SetPairNodes thisPairs = new SetPairNodes(aThisPairs);
		SetPairNodes otherPairs = new SetPairNodes(aOtherPairs);
		boolean done = true;
		// Each pass removes one matched pair from both sets and breaks at once, because removing
		// from a HashSet while iterating over it would throw ConcurrentModificationException.
		// Passes repeat until the first set is empty or some pair has no match. Duplicates count:
		// x*x matches x*x but not x*y.
		do {
			done = true;
			for (PairNodes thisPair : thisPairs.pairs) {
				PairNodes found = otherPairs.getObjectWithSameValue(thisPair);
				if (found == null) {
					return false;
				} else {
					thisPairs.pairs.remove(thisPair);
					otherPairs.pairs.remove(found);
					done = false;
					break;
				}
			}
		} while (!done);
		
		// Pairs left in either set mean one side had extra factors; d against a*d leaves (*,a), so
		// the result is false.
		if (!thisPairs.pairs.isEmpty() || !otherPairs.pairs.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * @return Returns nominator part of term
	 */
	public Term getNominatorAsTerm() {
		// Keeps the pairs whose operator is "*", including the first factor's default "*", and
		// joins them with the first operator dropped, so a*b/c*d gives a*b*d with this term's
		// sign. Returns null when no pair is multiplied, e.g. for a term that is only /c.
		ArrayList<PairNodes> all = makePairNodesArray(elements);
		ArrayList<PairNodes> nominator = new ArrayList<PairNodes>();
		for (PairNodes pair : all) {
			if (pair.nodeOper.type.equals(Element.ElementType.OPERATION) && pair.nodeOper.identifier.equals("*")) {
				nominator.add(pair);
			}
		}
		if (nominator.size() == 0) {
			return null;
		}
		ArrayList<Tnode> nodes = new ArrayList<Tnode>();
		boolean first = true;
		for (PairNodes pair : nominator) {
			if (!first) {
				nodes.add(pair.nodeOper);				
			} else {
				first = false;
			}

			nodes.add(pair.nodeVal);
		}
		Term newTerm = new Term(operation, nodes);
		return newTerm;
	}
	
	/**
	 * @return Returns denominator part of term
	 */
	public Term getDenominatorAsTerm() {
		// Builds 1 followed by each divided factor with its "/", so a*b/c/d gives 1/c/d, always
		// with a PLUS sign; null when nothing is divided.
		ArrayList<PairNodes> all = makePairNodesArray(elements);
		ArrayList<PairNodes> denominator = new ArrayList<PairNodes>();
		for (PairNodes pair : all) {
			if (pair.nodeOper.type.equals(Element.ElementType.OPERATION) && pair.nodeOper.identifier.equals("/")) {
				denominator.add(pair);
			}
		}
		if (denominator.size() == 0) {
			return null;
		}
		ArrayList<Tnode> nodes = new ArrayList<Tnode>();
		Double dOne = new Double(1.0);
		Tnode one = new Tnode(Element.ElementType.DOUBLE, dOne);
		nodes.add(one);
		for (PairNodes pair : denominator) {
			nodes.add(pair.nodeOper);
			nodes.add(pair.nodeVal);
		}
		Term newTerm = new Term(Operation.PLUS, nodes);
		return newTerm;
	}
	
	/**
	 * @return Returns product of denominators
	 */
	public Term getDenominatorsAsProduct() {
		// Joins the divided factors with new "*" nodes, so a/c/d gives c*d carrying this term's
		// sign, unlike getDenominatorAsTerm, which is always PLUS.
		ArrayList<PairNodes> all = makePairNodesArray(elements);
		ArrayList<PairNodes> denominator = new ArrayList<PairNodes>();
		for (PairNodes pair : all) {
			if (pair.nodeOper.type.equals(Element.ElementType.OPERATION) && pair.nodeOper.identifier.equals("/")) {
				denominator.add(pair);
			}
		}
		if (denominator.size() == 0) {
			return null;
		}
		ArrayList<Tnode> nodes = new ArrayList<Tnode>();
		boolean first = true;
		for (PairNodes pair : denominator) {
			if (first) {
				first = false;
			} else {
				Tnode star = new Tnode(Element.ElementType.OPERATION, "*"); 
				nodes.add(star);
			}
			nodes.add(pair.nodeVal);
		}
		Term newTerm = new Term(operation, nodes);
		return newTerm;
	}
	
	/**
	 * Combine multipliers in the term if they have the same base, like ab^2a^3c^3 -> a^4bc^3
	 */
	public void combineMultiTerms() throws AnalyticCalcException {
		// Works on the non-numerical pairs only; the numeric part is rebuilt from scratch as one
		// constant pair, or a numerator and denominator pair, placed before the merged factors.
		ArrayList<PairNodes> all = makeNonNumericalPairNodesArray(elements);
		ArrayList<PairNodes> newTermPairs = new ArrayList<PairNodes>();
		ArrayList<PairNodes> same = new ArrayList<PairNodes>();
		ArrayList<Integer> toDelete = new ArrayList<Integer>();
		// as a first step calculate combined constant
		if (!AnalyticCalc.scientificMode) {
			// Without scientific mode the constant is one double, so 2*x/4 contributes 0.5, and a
			// value of exactly 1.0 is left out.
			Double combNumbers = getCombinedConst();
			if (combNumbers.doubleValue() != 1.0) {
				Tnode starNode = new Tnode (Element.ElementType.OPERATION, "*");
				Tnode combNode = new Tnode(Element.ElementType.DOUBLE, combNumbers);
				PairNodes combPair = new PairNodes(starNode, combNode);
				newTermPairs.add(combPair);
			}
		} else {
			// In scientific mode the numerator and denominator are reduced together through
			// simplifyDivision; if 4/6 comes back as 2/3, the pairs *2 and /3 are added. A
			// denominator of 1 is left out, and nothing is added only when both parts are 1, so
			// 1/3 is written as *1 /3.
			Double constNom = getCombinedConstNom();
			Double constDenom = getCombinedConstDenom();
			Ratio ratio = calc.simplifyDivision(new Ratio(constNom, constDenom));
			constNom = ratio.nominator;
			constDenom = ratio.denominator;
			if (constNom.doubleValue() != 1.0 || constDenom.doubleValue() != 1.0) {
				Tnode starNode = new Tnode (Element.ElementType.OPERATION, "*");
				Tnode combNode = new Tnode(Element.ElementType.DOUBLE, constNom);
				PairNodes combPairNom = new PairNodes(starNode, combNode);
				newTermPairs.add(combPairNom);
				if (constDenom.doubleValue() != 1.0) {
					starNode = new Tnode (Element.ElementType.OPERATION, "/");
					combNode = new Tnode(Element.ElementType.DOUBLE, constDenom);
					PairNodes combPairDenom = new PairNodes(starNode, combNode);
					newTermPairs.add(combPairDenom);
				}
			}
		}
		// Each pass takes the first remaining pair, collects every pair with the same base and
		// removes them, shrinking all until it is empty. Bases are compared as text: a power node
		// contributes its first argument's string and any other node its getValusAsString, so x,
		// x^2 and x^-1 fall into one group.
		while (all.size() > 0) {
			same = new ArrayList<PairNodes>();
			toDelete = new ArrayList<Integer>();
			// first is still in all, so it is compared with itself and normally lands in same at
			// index 0.
			PairNodes first = all.get(0);
			int index = -1;
			for (PairNodes pair : all) {
				++index;
				if (first.nodeVal.type.equals(Element.ElementType.FUNCTION) && first.nodeVal.identifier.equals("^")) {
					// the first node is power node, transform all other in order to compare them
					String baseFirst = first.nodeVal.getFunctionArgumentAsString(0);
					if (pair.nodeVal.type.equals(Element.ElementType.FUNCTION) && pair.nodeVal.identifier.equals("^")) {
						String baseNext = pair.nodeVal.getFunctionArgumentAsString(0);
						if (baseNext.equals(baseFirst)) {
							same.add(pair);
							toDelete.add(index);
						}
					} else {
						if (pair.nodeVal.getValusAsString().equals(baseFirst)) {
							same.add(pair);
							toDelete.add(index);
						}
					}
				} else {
					// the first node is not power node, transform all other in order to compare them
					if (pair.nodeVal.type.equals(Element.ElementType.FUNCTION) && pair.nodeVal.identifier.equals("^")) {
						String baseNext = pair.nodeVal.getFunctionArgumentAsString(0);
						if (baseNext.equals(first.nodeVal.getValusAsString())) {
							same.add(pair);
							toDelete.add(index);
						}
					} else {
						if (pair.nodeVal.getValusAsString().equals(first.nodeVal.getValusAsString())) {
							same.add(pair);
							toDelete.add(index);
						}
					}
				}
			}
			
			// A group of two or more becomes one power node whose exponent is the signed sum of
			// the members' exponents: a * a^2 / a^3 builds the string "+1+2-3", which
			// evaluateToNodes turns into the exponent expression.
			if (same.size() > 1) {
				// we found something to combine, combine and move to res array
				StringBuffer powerOf = new StringBuffer();
				for (PairNodes pair : same) {
					String sign = "";
					if (pair.nodeOper.identifier.equals("*")) { 
						sign = "+";
					} else {
						if (pair.nodeOper.identifier.equals("/")){
							sign = "-";
						}
					}
					if (pair.nodeVal.type.equals(Element.ElementType.FUNCTION) && pair.nodeVal.identifier.equals("^")) {
						String power = pair.nodeVal.getFunctionArgumentAsString(1);
						if (power.length() > 0) {
							// An exponent that already starts with a sign is not prefixed again.
							// Under "*" it is appended as written, e.g. "-2", and under "/" it is
							// wrapped as "-(-2)" so that the whole value is subtracted.
							if (power.charAt(0) == '-' || power.charAt(0) == '+' ) {
								powerOf.append(sign.equals("-") ? "-(" + power + ")" : power);
							} else {
								powerOf.append(sign + power);
							}
						}
					} else {
						// A plain factor counts as exponent 1, carrying its pair's sign.
						powerOf.append(sign + "1");						
					}
				}
				Expression exp = calc.evaluateToNodes(powerOf.toString());
				Tnode star = new Tnode (Element.ElementType.OPERATION, "*");
				Tnode powerNode = new Tnode(Element.ElementType.FUNCTION, "^");
				Tnode commonBaseNode = null;
				// The common base is taken from the group's first member: an identifier is rebuilt
				// by name, a power node gives a clone of its base, and a function or an expression
				// is cloned whole; other value types leave commonBaseNode null.
				PairNodes pair = same.get(0);
				if (pair.nodeVal.type.equals(Element.ElementType.IDENTIFIER)) {
					commonBaseNode = new Tnode(Element.ElementType.IDENTIFIER, pair.nodeVal.identifier);
				} else if (pair.nodeVal.isPowerNode()) {
					commonBaseNode = pair.nodeVal.getFunctionArguments().get(0).clone(); 
				} else if (pair.nodeVal.type.equals(Element.ElementType.FUNCTION)) {
					commonBaseNode = pair.nodeVal.clone(); 
				} else if (pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
					commonBaseNode = pair.nodeVal.clone(); 
				}
				powerNode.addFunctionArgument(commonBaseNode);
				Tnode power = new Tnode(Element.ElementType.EXPRESSION, exp);
				powerNode.addFunctionArgument(power);
				PairNodes newPair = new PairNodes(star, powerNode);
				newTermPairs.add(newPair);
				// Indexes are removed from the highest down so that the earlier positions in all
				// stay valid while deleting.
				for (int k = toDelete.size() - 1; k >= 0; --k) {
					all.remove(toDelete.get(k).intValue()); // remove processed items
				}
			} else {
				// A group of one is moved to the result unchanged.
				if (same.size() == 1) {
					newTermPairs.add(first);
					for (int k = toDelete.size() - 1; k >= 0; --k) {
						all.remove(toDelete.get(k).intValue()); // remove processed items
					}
				}
			}		
		}
		
		// If the first result pair is a division, a 1 is put in front so the rebuilt term reads
		// 1/... instead of starting with an operator; the leading "*" is stripped afterwards.
		elements = new ArrayList<Tnode>();
		if (newTermPairs.size() > 0) {
			PairNodes pair = newTermPairs.get(0);
			if (pair.nodeOper.type.equals(Element.ElementType.OPERATION) && pair.nodeOper.identifier.equals("/")) {
				//insert 1*
				PairNodes onePair = new PairNodes(new Tnode(Element.ElementType.OPERATION, "*"),new Tnode(Element.ElementType.DOUBLE, 1.0));
				ArrayList<PairNodes> temp = new ArrayList<PairNodes>();
				temp.add(onePair);
				temp.addAll(newTermPairs);
				newTermPairs = new ArrayList<PairNodes>();
				newTermPairs.addAll(temp);
			}
		}
		addElementsFromArray(newTermPairs);
		removeStarNodeInFront();
	}

	/**
	 * Two nodes are cancelable when getComparableName gives the same text. Nodes of kinds not
	 * handled there both give an empty string and therefore also match each other.
	 */
	private boolean cancelable(Tnode nom, Tnode denom) {
		String nomName = getComparableName(nom);
		String denomName = getComparableName(denom);
		
		if (nomName.equals(denomName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Power nodes are named by their base, so x and x^3 share the name x. For an expression node,
	 * the first and last characters of its text are cut when the text is longer than one
	 * character.
	 */
	private String getComparableName(Tnode node) {
		String nameToCompare = "";
		if (node.type.equals(Element.ElementType.IDENTIFIER)) {
			nameToCompare = node.identifier;
		}
		else if (node.isPowerNode()) {
			Tnode base = node.getBaseOfPowerNode();
			nameToCompare = base.toString();
		} else if (node.isFunction()) {
			nameToCompare = node.toString();
		} else if (node.type.equals(Element.ElementType.EXPRESSION)) {
			nameToCompare = node.toString();
			if (nameToCompare.length() > 1) {
				nameToCompare = nameToCompare.substring(1, nameToCompare.length()-1);
			}
		} 
		return nameToCompare;
	}

	/**
	 * Wraps base in a new "^" node with a numeric exponent. The base is used as given, and the
	 * callers in combineTwoNodes pass clones.
	 */
	private Tnode prepareResultDouble(Tnode base, Double power) {
		Tnode powerNode = new Tnode(Element.ElementType.DOUBLE, power);
		Tnode result = new Tnode(Element.ElementType.FUNCTION, "^");
		result.addFunctionArgument(base);
		result.addFunctionArgument(powerNode);
		return result;
	}
	
	/**
	 * Parses the exponent text, e.g. "+(a) - (b)", into an Expression and tidies it with
	 * beautify(false) before wrapping base and exponent in a new "^" node.
	 */
	private Tnode prepareResultExpression(Tnode base, String powerStr) throws AnalyticCalcException {
		Expression powerExp = new Expression(powerStr);
		powerExp.beautify(false);
		
		Tnode powerNode = new Tnode(Element.ElementType.EXPRESSION, powerExp);
		Tnode result = new Tnode(Element.ElementType.FUNCTION, "^");
		result.addFunctionArgument(base);
		result.addFunctionArgument(powerNode);
		return result;
	}
	/**
	 * Merges a factor of type NUMBER with a power whose base is a NUMBER of equal value, e.g. 2 *
	 * 2^3 into 2^4.0. Numbers are first folded by combineAllNumbersInOne, then the pairs are
	 * sorted into plain numbers, powers with a number base, and everything else.
	 */
	public void combineNumbersWithPowerNodes() throws AnalyticCalcException {
		ArrayList<PairNodes> nodeNumbers = new ArrayList<PairNodes>();
		ArrayList<PairNodes> nodePowers = new ArrayList<PairNodes>();
		ArrayList<PairNodes> nodeOthers = new ArrayList<PairNodes>();
		ArrayList<PairNodes> resultPairs = new ArrayList<PairNodes>();
		
		combineAllNumbersInOne();
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);		
		
		for (PairNodes pair : pairs) {
			if (pair.nodeVal.type.equals(Element.ElementType.NUMBER)) {
				nodeNumbers.add(pair);
			} else if (pair.nodeVal.isPowerNode()){
				// check if the base number is equal to number in nodeNumbers
				Tnode base = pair.nodeVal.getBaseOfPowerNode();
			 	if (base.type.equals(Element.ElementType.NUMBER)) {
					nodePowers.add(pair);	 		
			 	} else {
					nodeOthers.add(pair);					
			 	}
			} else {
				nodeOthers.add(pair);
			}
		}
		
		boolean doneOneCombination = false;
		// After one merge both lists have changed, so the loops break out and start over instead
		// of continuing the for-each, which would throw ConcurrentModificationException; the
		// do-while ends after a full scan with no merge.
		do {
			doneOneCombination = false;
			for (PairNodes pairN : nodeNumbers) {
				doneOneCombination = false;
				for (PairNodes pairP : nodePowers) {
					Tnode base = pairP.nodeVal.getBaseOfPowerNode();
					// check if the numbers are equal
					if (pairN.nodeVal.getNumericalValue().doubleValue() ==  base.getNumericalValue().doubleValue()) {
						// The power pair goes first as nomPair, so combineTwoNodes takes its
						// power-and-number case: exponent = (±1)*3 + (±1), each sign coming from
						// that pair's operator, so 2^3 * 2 gives 2^4.0 and 2^3 / 2 gives 2^2.0.
						Tnode combinedNode = combineTwoNodes(pairP, pairN);
						Tnode starNode = calc.generateStarNode();
						PairNodes newPair = new PairNodes(starNode, combinedNode);
						resultPairs.add(newPair);
						nodeNumbers.remove(pairN);
						nodePowers.remove(pairP);
						doneOneCombination = true;
						break;
					}
				}

				if (doneOneCombination) break;				
			}
		} while (doneOneCombination);
		
		// The rebuilt order is unmatched numbers, unmatched powers, other factors, then merged
		// results, so factor order can change. An empty result becomes 1.0, and normalize moves
		// multiplied factors ahead if the term now starts with a division.
		elements = new ArrayList<Tnode>();
		addElementsFromArray(nodeNumbers);
		addElementsFromArray(nodePowers);
		addElementsFromArray(nodeOthers);
		addElementsFromArray(resultPairs);
		removeStarNodeInFront();
		if (elements.isEmpty()) {
			Tnode node = new Tnode(Element.ElementType.DOUBLE, 1.0);
			elements.add(node);
		}
		normalize();
	}
	/**
	 * Cancels factors with matching bases against each other, e.g. 5*f(x)/f(x) towards 5, after
	 * simplifying every nested expression factor the same way and folding numbers before and after
	 * that step.
	 */
	public void cancelTermNodes() throws AnalyticCalcException {
		ArrayList<PairNodes> nodeMul = new ArrayList<PairNodes>();
		ArrayList<PairNodes> nodeDiv = new ArrayList<PairNodes>();
		ArrayList<PairNodes> resultPairs = new ArrayList<PairNodes>();
		
		combineAllNumbersInOne();
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		// try to cancel inside each expression
		for (PairNodes pair : pairs) {
			if (pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
				pair.nodeVal.expression.cancelTermNodes();
			}
		}
		// combine result together
		combineAllNumbersInOne();
		pairs = makePairNodesArray(elements);
		
		// Both lists receive every non-NUMBER pair, whatever its operator. combineTwoNodes reads
		// the real sign from each pair, so two multiplied x factors are merged as well, into
		// x^2.0, whenever Tnode.cancelable accepts them.
		for (PairNodes pair : pairs) {
			if (pair.nodeVal.type.equals(Element.ElementType.NUMBER)) 
				continue;
			nodeMul.add(pair);
			nodeDiv.add(pair);
		}
		// now we have two sets of nodes: nomoninators and denominators, try to find cancelable pairs
		boolean found = false;
		do {
			found = false;
			for (PairNodes pairMul : nodeMul) {
				Tnode valMul = pairMul.nodeVal;
				for (PairNodes pairDiv : nodeDiv) {
					Tnode valDiv = pairDiv.nodeVal;
					// The same pair objects sit in both lists, and the identity check keeps a pair
					// from being matched with itself.
					if ( pairMul != pairDiv) {
						if (valMul.cancelable(valDiv)) {
							// Both matched pairs leave all three lists before the loops break and
							// restart, which keeps the for-each iterators valid. The merged node
							// is added as a "*" factor, since any division has already been folded
							// into its exponent.
							Tnode afterCanceling = combineTwoNodes(pairMul, pairDiv);
							Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
							PairNodes newPair = new PairNodes(star, afterCanceling);
							resultPairs.add(newPair);
							nodeMul.remove(pairMul);
							nodeMul.remove(pairDiv);
							nodeDiv.remove(pairMul);
							nodeDiv.remove(pairDiv);
							pairs.remove(pairMul);
							pairs.remove(pairDiv);
							found = true;
							break;
						}
					}
				}
				if (found) {
					break;
				}
			}
		} while (found);
		// Remaining factors are written back in their original order, numbers always and others
		// only if still unmatched, followed by the merged results; x * y / x becomes y * 1.0 when
		// the two x factors cancel.
		elements = new ArrayList<Tnode>();
		for (PairNodes pair : pairs) {
			if (pair.nodeVal.type.equals(Element.ElementType.NUMBER)) {
				elements.add(pair.nodeOper);
				elements.add(pair.nodeVal); 
			} else {
				if (nodeMul.contains(pair) || nodeDiv.contains(pair)) {
					elements.add(pair.nodeOper);
					elements.add(pair.nodeVal);								
				}
			}
		}
		addElementsFromArray(resultPairs);
		removeStarNodeInFront();
		if (elements.isEmpty()) {
			Tnode node = new Tnode(Element.ElementType.DOUBLE, 1.0);
			elements.add(node);
		}
		normalize();
	}
	
	/**
	 * Combine nom and denom  1 / a^b = a^ 0 - b
	 * @param nomPair Numerator pair (operation * var)
	 * @param denomPair Denominator pair (operation / var)
	 * @return Node that results from combination, usually power node a^power
	 * @throws AnalyticCalcException 
	 */
	private Tnode combineTwoNodes(PairNodes nomPair, PairNodes denomPair) throws AnalyticCalcException {
		// Either pair may be multiplied or divided despite the parameter names. Each operator
		// becomes +1 for "*" and -1 for anything else, and the merged exponent is the sum of each
		// exponent times its sign, a plain factor counting as exponent 1. Example: x^3 under "*"
		// and x^2 under "/" give 3 - 2 = 1, returned as x^1.0.
		Tnode nomOper = nomPair.nodeOper;
		String nomOperStr = nomOper.identifier.equals("*") ? "+" : "-";
		Double nomOperVal = nomOper.identifier.equals("*") ? 1.0 : -1.0;
		
		Tnode nom = nomPair.nodeVal;
		
		Tnode denomOper = denomPair.nodeOper;
		String denomOperStr = denomOper.identifier.equals("*") ? "+" : "-";
		Double denomOperVal = denomOper.identifier.equals("*") ? 1.0 : -1.0;
		Tnode denom = denomPair.nodeVal;
		

		// Two power nodes: the base comes from the first one. Numeric exponents are summed
		// directly; otherwise an exponent text such as "+(a) - (b)" is parsed. Both paths return,
		// so the later cases never receive two power nodes.
		if (nom.isPowerNode() && denom.isPowerNode()) {
			Tnode powerNom = nom.getPowerOfPowerNode();
			Tnode powerDenom = denom.getPowerOfPowerNode();
			Tnode base = nom.getBaseOfPowerNode().clone();
			
			if (powerNom.hasNumericalValue() && powerDenom.hasNumericalValue()) {
				Double power = nomOperVal*powerNom.getNumericalValue() + denomOperVal*powerDenom.getNumericalValue();
				
				return prepareResultDouble(base, power);
			} else {
				// combine compounded
				String powerStr = nomOperStr + "(" + powerNom.toString() + ") " + denomOperStr + " ("+powerDenom.toString()+")";
				return prepareResultExpression(base, powerStr);
			}
		}

		// Two identifiers: x/x gives exponent 0 and returns the number 1.0, x*x gives x^2.0, and
		// two divided x give x^-2.0.
		if (nom.type.equals(Element.ElementType.IDENTIFIER) && denom.type.equals(Element.ElementType.IDENTIFIER)) {
			Double power = nomOperVal + denomOperVal;
			if (power.doubleValue() == 0.0) {
				Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
				return one;
			} else {
				Tnode sqred = new Tnode(Element.ElementType.FUNCTION, "^");
				Tnode powerNode = new Tnode(Element.ElementType.DOUBLE, power);
				Tnode baseNode = nom.clone();
				sqred.addFunctionArgument(baseNode);
				sqred.addFunctionArgument(powerNode);
				return sqred;
			}
		}
		
		// A power against a function is merged only when the power's base equals the function:
		// a^0.5 * a gives a^1.5, and an exponent of exactly 1 returns the bare base. With
		// different bases nothing returns here and the method ends with null.
		if (nom.isPowerNode() && denom.isFunction()) {
			// in this case we assume that they cannot be equal until x2 is 1.0, or -> a^(1/2) * a^(-1/2) 
			Tnode powerNom = nom.getPowerOfPowerNode();
			Tnode base = nom.getBaseOfPowerNode().clone();
			if (base.equal(denom)) {
				if (powerNom.hasNumericalValue()) {
					Double powerNomVal = nomOperVal*powerNom.getNumericalValue() + denomOperVal;
					if (powerNomVal.doubleValue() != 1.0) {
						return prepareResultDouble(base, powerNomVal);
					} else {
						return base;
					}
				} else {
					String powerStr = nomOperStr + "(" + powerNom.toString() + ") " + denomOperStr + " 1.0";
					return prepareResultExpression(base, powerStr);
				}
			}
		} else if (nom.isFunction() && denom.isPowerNode()){
			// in this case we assume that they cannot be equal until x1 is 1.0, or -> a^(1/2) * a^(-1/2) 
			Tnode powerDenom = denom.getPowerOfPowerNode();
			// Mirror case with the function first: exponent = sign of the function + sign of the
			// power times its exponent, under the same equal-base check.
			Tnode base =  denom.getBaseOfPowerNode().clone();
			if (base.equal(nom)) {
				if (powerDenom.hasNumericalValue()) {
					Double powerDenomVal = nomOperVal + denomOperVal * powerDenom.getNumericalValue();
					if (powerDenomVal.doubleValue() != 1.0) {
						return prepareResultDouble(base, powerDenomVal);
					} else {
						return base;
					}
				} else {
					String powerStr = nomOperStr + "1.0 "+ denomOperStr +" ("+ powerDenom.toString() + ")";
					return prepareResultExpression(base, powerStr);
				}
			}
		} else if (nom.isFunction() && denom.isFunction()) {
			// Two functions behave like two identifiers: opposite operators give 1.0, and equal
			// ones give f^2.0 or f^-2.0 with the first function as base.
			Double power = nomOperVal + denomOperVal;
			if (power.doubleValue() == 0.0) {
				Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
				return one;
			} else {
				Tnode sqred = new Tnode(Element.ElementType.FUNCTION, "^");
				Tnode powerNode = new Tnode(Element.ElementType.DOUBLE, power);
				Tnode baseNode = nom.clone();
				sqred.addFunctionArgument(baseNode);
				sqred.addFunctionArgument(powerNode);
				return sqred;
			}
		} else if (nom.type.equals(Element.ElementType.IDENTIFIER) && denom.isPowerNode()) {
			// An identifier against a power: exponent = sign + sign*power, so x / x^3 gives 1 - 3
			// = -2; a result of exactly 1 returns the identifier itself.
			Tnode base = nom.clone();
			Tnode powerDenom = denom.getPowerOfPowerNode();
			if (powerDenom.hasNumericalValue()) {
				Double powerDenomVal = powerDenom.getNumericalValue();
				Double powerNodeVal = nomOperVal + denomOperVal * powerDenomVal;
				if (powerNodeVal.doubleValue() == 1.0) {
					return base;
				}
				return prepareResultDouble(base, powerNodeVal);
	    	} else {
				String powerStr = nomOperStr +"1.0 " + denomOperStr + " (" + powerDenom.toString() +")";
				return prepareResultExpression(base, powerStr);
			}
			
		} else if (nom.isPowerNode() && denom.type.equals(Element.ElementType.IDENTIFIER)) {
			// Mirror case with the power first: x^3 / x gives 3 - 1 = 2.
			Tnode base = denom.clone();
			Tnode powerNom = nom.getPowerOfPowerNode();
			if (powerNom.hasNumericalValue()) {
				Double powerNomVal = powerNom.getNumericalValue();
				Double powerNodeVal = nomOperVal*powerNomVal + denomOperVal;
				if (powerNodeVal.doubleValue() == 1.0) {
					return base;
				}
			
				return prepareResultDouble(base, powerNodeVal);
			} else {
				String powerStr = nomOperStr +"(" + powerNom.toString() + ") " + denomOperStr + " 1.0";
				return prepareResultExpression(base, powerStr);
			}
		} else if (nom.isPowerNode() && denom.type.equals(Element.ElementType.EXPRESSION)) {
			// A power against an expression, and the next case its mirror: the expression clone is
			// the base, so (x+1)^2 * (x+1) gives exponent 2 + 1 = 3.
			Tnode base = denom.clone();
			Tnode powerNom = nom.getPowerOfPowerNode();
			if (powerNom.hasNumericalValue()) {
				Double powerNomVal = powerNom.getNumericalValue();
				Double powerNodeVal = nomOperVal*powerNomVal + denomOperVal;
				if (powerNodeVal.doubleValue() == 1.0) {
					return base;
				}
			
				return prepareResultDouble(base, powerNodeVal);
			} else {
				String powerStr = nomOperStr +"(" + powerNom.toString() + ") " + denomOperStr + " 1.0";
				return prepareResultExpression(base, powerStr);
			}
		} else if (nom.type.equals(Element.ElementType.EXPRESSION) && denom.isPowerNode()) {
			Tnode base = nom.clone();
			Tnode powerDenom = denom.getPowerOfPowerNode();
			if (powerDenom.hasNumericalValue()) {
				Double powerDenomVal = powerDenom.getNumericalValue();
				Double powerNodeVal = nomOperVal + denomOperVal * powerDenomVal;
				if (powerNodeVal.doubleValue() == 1.0) {
					return base;
				}
				return prepareResultDouble(base, powerNodeVal);
	    	} else {
				String powerStr = nomOperStr +"1.0 " + denomOperStr + " (" + powerDenom.toString() +")";
				return prepareResultExpression(base, powerStr);
			}
		} else if (nom.type.equals(Element.ElementType.IDENTIFIER) && denom.type.equals(Element.ElementType.EXPRESSION)) {
			// This case and the four after it pair identifiers, functions and expressions; only
			// the operator signs matter, giving 1.0 when they cancel or the first node raised to a
			// parsed exponent such as "2.0" or "-2.0".
			Tnode base = nom.clone();
			Double powerVal = nomOperVal + denomOperVal;
			if (powerVal.doubleValue() == 0.0) {
				Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
				return one;
			} else {
				String powerStr = powerVal.toString();
				return prepareResultExpression(base, powerStr);
			}
		} else if (nom.type.equals(Element.ElementType.EXPRESSION) && denom.type.equals(Element.ElementType.IDENTIFIER)) {
			Tnode base = nom.clone();
			Double powerVal = nomOperVal + denomOperVal;
			if (powerVal.doubleValue() == 0.0) {
				Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
				return one;
			} else {
				String powerStr = powerVal.toString();
				return prepareResultExpression(base, powerStr);
			}
		} else if (nom.isFunction() && denom.type.equals(Element.ElementType.EXPRESSION)) {
			Tnode base = nom.clone();
			Double powerVal = nomOperVal + denomOperVal;
			if (powerVal.doubleValue() == 0.0) {
				Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
				return one;
			} else {
				String powerStr = powerVal.toString();
				return prepareResultExpression(base, powerStr);
			}
		} else if (nom.type.equals(Element.ElementType.EXPRESSION) && denom.isFunction()) {
			Tnode base = nom.clone();
			Double powerVal = nomOperVal + denomOperVal;
			if (powerVal.doubleValue() == 0.0) {
				Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
				return one;
			} else {
				String powerStr = powerVal.toString();
				return prepareResultExpression(base, powerStr);
			}
		} else if (nom.type.equals(Element.ElementType.EXPRESSION) && denom.type.equals(Element.ElementType.EXPRESSION)) {
			Tnode base = nom.clone();
			Double powerVal = nomOperVal + denomOperVal;
			if (powerVal.doubleValue() == 0.0) {
				Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
				return one;
			} else {
				String powerStr = powerVal.toString();
				return prepareResultExpression(base, powerStr);
			}
		} else if (nom.isPowerNode() && denom.type.equals(Element.ElementType.NUMBER)) {
			// A power against a plain number, as used by combineNumbersWithPowerNodes: the number
			// clone becomes the base, so 2^3 * 2 gives 2^4.0.
			Tnode base = denom.clone();
			Tnode powerNom = nom.getPowerOfPowerNode();
			if (powerNom.hasNumericalValue()) {
				Double powerNomVal = powerNom.getNumericalValue();
				Double powerNodeVal = nomOperVal*powerNomVal + denomOperVal;
				if (powerNodeVal.doubleValue() == 1.0) {
					return base;
				}
			
				return prepareResultDouble(base, powerNodeVal);
			} else {
				String powerStr = nomOperStr +"(" + powerNom.toString() + ") " + denomOperStr + " 1.0";
				return prepareResultExpression(base, powerStr);
			}
		} else if (nom.type.equals(Element.ElementType.NUMBER) && denom.isPowerNode()) {
			// Mirror case with the number first and the power second.
			Tnode base = nom.clone();
			Tnode powerDenom = denom.getPowerOfPowerNode();
			if (powerDenom.hasNumericalValue()) {
				Double powerDenomVal = powerDenom.getNumericalValue();
				Double powerNodeVal = nomOperVal + denomOperVal * powerDenomVal;
				if (powerNodeVal.doubleValue() == 1.0) {
					return base;
				}
				return prepareResultDouble(base, powerNodeVal);
	    	} else {
				String powerStr = nomOperStr +"1.0 " + denomOperStr + " (" + powerDenom.toString() +")";
				return prepareResultExpression(base, powerStr);
			}
		}
		// Reached when no pairing matches or when a function case finds different bases; callers
		// then receive null as the merged node.
		return null;		
	}
	
	/**
	 * Delegates the removal of ones to nested expressions at this level: whole expression factors,
	 * and the base and exponent of "^" nodes. This term's own factors are left to removeOnes.
	 */
	public void removeOnesForExpressions() {
		ArrayList<PairNodes> all = makePairNodesArray(elements);
		
		for (int ind = 0; ind < all.size(); ++ind) {
			PairNodes pair = all.get(ind);
			if (pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
				pair.nodeVal.expression.removeTermOnes();
			} else if (pair.nodeVal.type.equals(Element.ElementType.FUNCTION) && pair.nodeVal.identifier.equals("^")) {
				Tnode base = pair.nodeVal.getFunctionArgument(0);
				Tnode power = pair.nodeVal.getFunctionArgument(1);
				if (base.type.equals(Element.ElementType.EXPRESSION)) {
					base.expression.removeTermOnes();
				}
				if (power.type.equals(Element.ElementType.EXPRESSION)) {
					power.expression.removeTermOnes();
				}
			}
		}
	}
	/**
	 * Drops numeric factors equal to 1 and turns a -1 factor into a sign flip, one factor per
	 * pass, until a pass changes nothing; nested expressions are handled first. Example: -1*2*x
	 * becomes 2*x with the sign toggled.
	 */
	public void removeOnes() {

		removeOnesForExpressions();
		ArrayList<PairNodes> all = makePairNodesArray(elements);
		ArrayList<Integer> toDelete = new ArrayList<Integer>();
		boolean done = true;
		do {
			done = true;
			toDelete = new ArrayList<Integer>();
			// A single remaining factor is never removed, so a term that is just 1 or just -1
			// stays as it is.
			if (all.size() > 1) {
				for (int ind = 0; ind < all.size(); ++ind) {
					PairNodes pair = all.get(ind);
					// The first factor is kept when the second one is divided, so 1/x keeps its
					// numerator 1 and -1/x keeps its -1.
					if (ind == 0) {
						// skip first one in order not to have a case 1/2
						PairNodes pairNext = all.get(ind+1);
						if (pair.nodeOper.identifier.equals("*") && pairNext.nodeOper.identifier.equals("/")) {
							continue;
						}
					}
					if (pair.nodeVal.hasNumericalValue()) {
						if (pair.nodeVal.getNumericalValue() == 1.0) {
							toDelete.add(ind);
							done = false;
							break;
						} else if (pair.nodeVal.getNumericalValue() == -1.0) {
							// swap the sign and make number one
							togleOperationSign();
							// The flip holds under "/" as well, since dividing by -1 also negates.
							// The node is set to 1 before its pair is deleted.
							pair.nodeVal.setDouble(1.0);
							toDelete.add(ind);
							done = false;
							break;
						}
					}
				}
			}
			// Deleting after the scan, from the end, keeps the remaining indexes valid.
			for (int k = toDelete.size()-1; k >= 0; --k) {
				all.remove(toDelete.get(k).intValue());
			}
		} while (!done);
		if (done) {
			elements = new ArrayList<Tnode>();
			addElementsFromArray(all);
			removeStarNodeInFront();
		}
	}

	/**
	 * Repeats the single pass until it reports no change, so nested one-term expressions such as
	 * ((a*b)) are flattened one level per pass.
	 */
	public void collapseAllNodesOfTypeOneTermExpression() {
		boolean doneConversion = true;
		while (doneConversion) {
			doneConversion = collapseNodesOfTypeOneTermExpression();			
		}
	}
	/**
	 * Inlines each factor that is a one-term expression: its factors join this term's list, and if
	 * that inner term is negative this term's sign is toggled, so x*(-a*b) becomes a negated
	 * x*a*b.
	 */
	private boolean collapseNodesOfTypeOneTermExpression() {
		boolean doneConversion = false;
		
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		ArrayList<PairNodes> newPairs = new ArrayList<PairNodes>();
		
		// move factors of one-term expressions directly into this term
		for (PairNodes pair : pairs) {
			String OrigOper = pair.nodeOper.identifier;
			if (pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
				Expression expression = pair.nodeVal.expression;
				if (expression.isOneTermExpression()) {
					Term term = expression.getTerm(0);
					if (term.getOperation() == Operation.MINUS) {
						togleOperationSign(); // set + from -
					}
					// add elements of term to elements array of the current term
					ArrayList<PairNodes> termPairs = makePairNodesArray(term.elements);
					// check if we have operation /
					for (PairNodes pr : termPairs) {
						String op = pr.nodeOper.identifier;
						PairNodes newPair = new PairNodes(null, pr.nodeVal);
						// Under a division the inner operators are swapped, so a/(b/c) becomes
						// a/b*c. The swap edits the inner term's operation nodes in place, apart
						// from the new "*" that makePairNodesArray gives its first factor.
						if (OrigOper.equals("/")) {							
							if (op.equals("*")) {
								pr.nodeOper.identifier = "/";
							} else {
								pr.nodeOper.identifier = "*";
							}
						}
						newPair.nodeOper = pr.nodeOper; // copy 
						newPairs.add(newPair);
						doneConversion = true;
					}
				} else {
					newPairs.add(pair);
				}
			} else {
				newPairs.add(pair);
			}
		}
		// Elements are rebuilt only when something was inlined, and the returned flag drives the
		// loop in collapseAllNodesOfTypeOneTermExpression.
		if (doneConversion) {	
			elements = new ArrayList<Tnode>();
			addElementsFromArray(newPairs);
			removeStarNodeInFront();
		}
		return doneConversion;
	}
	
	/**
	 * Adds all nodes from array to elements array 
	 * @param array Array of PairNodes
	 */
	public void addElementsFromArray(ArrayList<PairNodes> array) {
		// Appends both parts of each pair, so the list starts with an operator. Callers follow
		// with removeStarNodeInFront, and a leading "/" stays for makePairNodesArray to read.
		for (PairNodes pair : array) {
			elements.add(pair.nodeOper);
			elements.add(pair.nodeVal);
		}
	}
	
	/**
	 * Adds all nodes from array to elements array 
	 * @param array Array of Tnode
	 */
	public void addElementsFromNodesArray(ArrayList<Tnode> array) {
		// Appends the nodes as given, so the caller must supply the operators between them.
		elements.addAll(array);
	}
	/**
	 * Removes star symbol in front of term
	 */
	public void removeStarNodeInFront() {
		// Only a leading "*" is dropped; a leading "/" stays, so a term like [/, x] keeps its
		// division.
		if (elements.size() > 0) {
			Tnode node = elements.get(0);
			if (node.type.equals(Element.ElementType.OPERATION) && node.identifier.equals("*") ) {
				elements.remove(node);
			}
		}
	}
	
	/**
	 * If the term starts with a division, moves all multiplied factors in front of the divided ones
	 * 
	 */
	public void normalize() {
		// Acts only when the first factor is divided. All "*" pairs are then written before all
		// "/" pairs, each group in its original order, so /b*a*c becomes a*c/b. With no multiplied
		// factor, 1.0 is placed in front, giving 1.0/b.
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		if (pairs.size() > 0) {
			ArrayList<PairNodes> newPairs = new ArrayList<PairNodes>();
			PairNodes pair = pairs.get(0);
			if (pair.nodeOper.identifier.equals("/")) {
				// add all multipications 
				for (int k = 0; k < pairs.size(); ++k) {
					pair = pairs.get(k);
					if (pair.nodeOper.identifier.equals("*")) {
						newPairs.add(pair);
					}
				}
				// add all division now
				for (int k = 0; k < pairs.size(); ++k) {
					pair = pairs.get(k);
					if (pair.nodeOper.identifier.equals("/")) {
						newPairs.add(pair);
					}
				}
				elements = new ArrayList<Tnode>();
				if (newPairs.get(0).nodeOper.identifier.equals("/")) { // insert one in nominator
					Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
					elements.add(one);
				}
				// first is true when a multiplied factor leads, so its "*" is not written; after
				// an inserted 1.0 the first divided factor keeps its "/".
				boolean first = !newPairs.get(0).nodeOper.identifier.equals("/");
				for (PairNodes par : newPairs) {
					if (!first) {
						elements.add(par.nodeOper);
					} else {
						first = false;
					}
					elements.add(par.nodeVal);
				}
			}
		}
	}

	/**
	 * Any sign other than PLUS, including UNDEFINED, becomes PLUS.
	 */
	public void togleOperationSign() {
		if (operation.equals(Operation.PLUS)) {
			operation = Operation.MINUS;
		} else {
			operation = Operation.PLUS;
		}
	}
	
	/**
	 * True when every factor has a numerical value; an empty term counts as numerical as well.
	 */
	public boolean hasNumericalValue() {
		ArrayList<PairNodes> all = makePairNodesArray(elements);
		if (all.size() > 0) {
			for (PairNodes pair : all) {
				if (!pair.nodeVal.hasNumericalValue()) {
					return false;
				}
			}
		} else {
			return true;
		}
		return true;
	}
	
	/**
	 * Multiplies or divides 1.0 by each factor in order, skipping factors that have no value, and
	 * any operator other than "*" divides. Example: 6/3*2 gives 1*6/3*2 = 4. An empty term gives
	 * null.
	 */
	public Double getNumericalValue() {
		ArrayList<PairNodes> all = makePairNodesArray(elements);
		if (all.size() > 0) {
			Double result = 1.0;
			for (PairNodes pair : all) {
				Double value = pair.nodeVal.getNumericalValue();
				if (value != null) {
					if (pair.nodeOper.identifier.equals("*")) {
						result *= pair.nodeVal.getNumericalValue();
					} else {
						result /= pair.nodeVal.getNumericalValue();
					}
				}
			}
			return result;
		} else {
			return null;
		}
	}
	/**
	 * Same fold over ComplexNumber. A factor with no complex value makes the whole result null,
	 * and an empty term returns a ComplexNumber built by its no-argument constructor.
	 */
	public ComplexNumber getComplexValue() {
		ComplexNumber result = new ComplexNumber();
		ArrayList<PairNodes> all = makePairNodesArray(elements);
		if (all.size() > 0) {
			result = new ComplexNumber(1.0);
			for (PairNodes pair : all) {
				ComplexNumber value = pair.nodeVal.getComplexValue();
				if (value == null) {
					return null;
				}
				if (pair.nodeOper.identifier.equals("*")) {
					result = result.multiply(value);
				} else {
					result = result.divide(value);
				}
			}
			return result;
		} else {
			return result;
		}
	}
	
	/**
	 * Expands base^n for a positive integer n into n copies of operator and base, each cloned, so
	 * x^3 with "*" gives [*, x, *, x, *, x]; any other power node yields an empty list.
	 */
	public ArrayList<Tnode> convertPowerToMultiplication(Tnode powerNode, Tnode operation) {
		ArrayList<Tnode> newTermElements = new ArrayList<Tnode>();
		
		if (powerNode.isPowerNodeWithPowerInteger()) {

			Tnode base = powerNode.getFunctionArgument(0);
			Integer power = powerNode.getPowerNodeWithPowerInteger();
			if (power.intValue() > 0) {
				Tnode oper = operation.clone();
				newTermElements.add(oper);
				Tnode newBase = base.clone();
				newTermElements.add(newBase);
				for (int k = 1; k < power.intValue(); ++k) {
					oper = operation.clone();
					newTermElements.add(oper);
					newBase = base.clone();
					newTermElements.add(newBase);				
				}
				return newTermElements;
			}
		}
		return newTermElements;	
	}

	/**
	 * Rewrites multiplied powers with a positive integer exponent as repeated factors, so x^3
	 * under "*" becomes x*x*x. Divided factors, non-positive exponents, powers whose base passes
	 * isOneTermBaseOfPowerNode and all other nodes are copied unchanged.
	 */
	public void replacePowerNodesOnIntPowerWithMulti() {
		// replace power n nodes into n multiplication nodes to make robust comparison possible
		combineAllNumbersInOne();
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		elements = new ArrayList<Tnode>();
		for (int k = 0; k < pairs.size(); ++k) {
			PairNodes pair = pairs.get(k);
			Tnode oper = pair.nodeOper;
			Tnode node = pair.nodeVal;
			if (oper.identifier.equals("/")) {
				elements.add(oper);
				elements.add(node);
			} else {
				if (node.isPowerNode()) {
					if (node.isPowerNodeWithPowerInteger()) {
						Tnode powerNode = node.getPowerOfPowerNode();
						if (powerNode.hasNumericalValue()) {
							Double power = powerNode.getNumericalValue(); 
							// A numeric exponent of 0 or less is kept as a power node, since
							// convertPowerToMultiplication would return nothing for it and the
							// factor would vanish.
							if (power <= 0) {
								elements.add(oper);
								elements.add(node);
								continue;
							}
						}
						if (!node.isOneTermBaseOfPowerNode()) {
     						ArrayList<Tnode> multi = convertPowerToMultiplication(node, oper);
    						for (int n = 0; n < multi.size(); ++n) {
    							elements.add(multi.get(n));
    						}
						} else {
							elements.add(oper);
							elements.add(node);
						}
					} else {
						elements.add(oper);
						elements.add(node);
					}
				} else {
					elements.add(oper);
					elements.add(node);
				}
			}
		}
		// The rebuilt list starts with an operator, and whichever operation node comes first is
		// removed here.
		if (!elements.isEmpty()) {
			Tnode node = elements.get(0);
			if (node.type.equals(Element.ElementType.OPERATION)) {
				elements.remove(node);			
			}
		}
	}

	/**
	 * Product of all numerical factors, dividing for any operator other than "*", so 2*x/4 gives
	 * 0.5; a term with no numbers gives 1.0.
	 */
	public Double getCombinedConst() {
		Double result = 1.0;
		ArrayList<PairNodes> all = makePairNodesArray(elements);
		for (int k = 0; k < all.size(); ++k) {
			PairNodes pair = all.get(k);
			if (pair.nodeVal.hasNumericalValue()) {
				if (pair.nodeOper.identifier.equals("*")) {
					result *= pair.nodeVal.getNumericalValue();
				} else {
					result /= pair.nodeVal.getNumericalValue();
				}
			}
		}
		return result;
	}
	
	/**
	 * Numerator of the numeric part kept as a fraction. Multiplied numbers go in directly, a
	 * multiplied one-term expression adds its rational numerator, and a divided one-term
	 * expression adds its rational denominator, because dividing by p/q multiplies by q. Divided
	 * plain numbers belong to getCombinedConstDenom. Example: 3*x/4 gives 3.
	 */
	public Double getCombinedConstNom() {
		Double result = 1.0;
		
		ArrayList<PairNodes> all = makePairNodesArray(elements);
		for (int k = 0; k < all.size(); ++k) {
			PairNodes pair = all.get(k);
			if (pair.nodeVal.hasNumericalValue()) {
				if (pair.nodeOper.identifier.equals("*")) {
					if (pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
						Expression expression = pair.nodeVal.expression;
						if (expression.isOneTermExpression()) {
							Double val = expression.getRationalNumberNominator();
							result *= val;
						} else {
							Double val = pair.nodeVal.getNumericalValue();
							result *= val;
						}
					} else {
						Double val = pair.nodeVal.getNumericalValue();
						if (val != null) {
							result *= val;
						}
					}
				} else if (pair.nodeOper.identifier.equals("/") && pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
					Expression expression = pair.nodeVal.expression;
					if (expression.isOneTermExpression()) {
						Double val = expression.getRationalNumberDenominator();
						result *= val;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Counterpart of getCombinedConstNom: divided numbers, the numerator of divided one-term
	 * expressions and the denominator of multiplied one-term expressions. For 3*x/4 it gives 4, so
	 * the two results together describe 3/4.
	 */
	public Double getCombinedConstDenom() {
		Double result = 1.0;
		
		ArrayList<PairNodes> all = makePairNodesArray(elements);
		for (int k = 0; k < all.size(); ++k) {
			PairNodes pair = all.get(k);
			if (pair.nodeVal.hasNumericalValue()) {
				if (pair.nodeOper.identifier.equals("/")) {
					if (pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
						Expression expression = pair.nodeVal.expression;
						if (expression.isOneTermExpression()) {
							Double val = expression.getRationalNumberNominator();
							result *= val;
						} else {
							Double val = pair.nodeVal.getNumericalValue();
							result *= val;
						}
					} else {
						Double val = pair.nodeVal.getNumericalValue();
						if (val != null) {
							result *= val;
						}
					}
				} else if (pair.nodeOper.identifier.equals("*") && pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
					Expression expression = pair.nodeVal.expression;
					if (expression.isOneTermExpression()) {
						Double val = expression.getRationalNumberDenominator();
						result *= val;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the non-numerical factors as a node list in which the first kept factor is written
	 * without its operator, so 2*x/y gives [x, /, y].
	 */
	public ArrayList<Tnode> getNonNumericalElements() {
		ArrayList<Tnode> result = new ArrayList<Tnode>();
		ArrayList<PairNodes> all = makePairNodesArray(elements);
		ArrayList<PairNodes> allNon = new ArrayList<PairNodes>();
		for (int k = 0; k < all.size(); ++k) {
			PairNodes pair = all.get(k);
			if (!pair.nodeVal.hasNumericalValue()) {
				allNon.add(pair);
			}
		}
		boolean first = true;
		for (PairNodes pair : allNon) {
			if (first) {
				result.add(pair.nodeVal);
				first = false;
			} else {
				result.add(pair.nodeOper);
				result.add(pair.nodeVal);
			}
		}
		return result;
	}
	
	/**
	 * @return Pairs of nodes whose value node has no numerical value
	 */
	public ArrayList<PairNodes> getNonNumericalPairs() {
		// The pairs refer to this term's own nodes, so changing a pair's value node changes this
		// term.
		ArrayList<PairNodes> all = makePairNodesArray(elements);
		ArrayList<PairNodes> allNon = new ArrayList<PairNodes>();
		for (PairNodes pair : all) {
			if (!pair.nodeVal.hasNumericalValue()) {
				allNon.add(pair);
			}
		}
		return allNon;	
	}

	/**
	 * Builds a two-term Expression from a clone of this term and the given term itself, each
	 * written as a sign node followed by its factors through getAllElements; the given term's
	 * nodes are shared with the result.
	 */
	public Expression addTerms(Term term) {
		
		ArrayList<Term> terms = new ArrayList<Term>();
		
		terms.add(clone());
		terms.add(term);
		ArrayList<ArrayList<Tnode>> nodes = new ArrayList<ArrayList<Tnode>>();
		
		for (Term trm : terms) {
			ArrayList<Tnode> array = new ArrayList<Tnode>();
			array.addAll(trm.getAllElements());
			nodes.add(array);
		}
		
		Expression newExpression = new Expression(nodes);			
		return newExpression;
	}
	
	/**
	 * Calculate result of addition of two terms
	 * @param term Term to add
	 * @return Terms after combination
	 */
	public Term addSimilarTerms(Term term) {
		
		makePairNodesArray(elements);
		// Adds only the constants of the two terms; the non-numerical factors of the result come
		// from this term alone, so both terms are expected to have the same ones.
		ArrayList<PairNodes> pairsNonNum = getNonNumericalPairs();

		// Signs become ±1 so the sum is taken on plain numbers, and the result is always PLUS with
		// the sign carried by the constant: without scientific mode, 3*x plus a MINUS 5*x gives
		// -2.0*x.
		int thisSign = 1;
		int thatSign = 1;
		if (operation.equals(Operation.MINUS)) {
			thisSign = -1;
		}
		if (term.operation.equals(Operation.MINUS)) {
			thatSign = -1;
		}
		
		ArrayList<Tnode> nodes = new ArrayList<Tnode>(); 
		if (!AnalyticCalc.scientificMode) {
			Double thisConst = getCombinedConst();
			Double thatConst = term.getCombinedConst();		
		
			// A zero sum returns a term holding only 0.0, without the symbolic factors.
			Double combConst = thisSign * thisConst + thatSign *thatConst;
			if (combConst.doubleValue() == 0.0) {
				Tnode zero = new Tnode(Element.ElementType.DOUBLE, 0.0);
				nodes.add(zero);
				Term zeroTerm = new Term(Operation.PLUS, nodes);
				return zeroTerm;
			}
			
			Tnode nodeConst = new Tnode(Element.ElementType.DOUBLE, combConst);
			nodes.add(nodeConst);
		} else {
			Double thisConstNom = getCombinedConstNom();
			Double thisConstDenom = getCombinedConstDenom();
			Double thatConstNom = term.getCombinedConstNom();		
			Double thatConstDenom = term.getCombinedConstDenom();
			
			// Fractions are added over a common denominator, n1/d1 + n2/d2 = (n1*d2 +
			// n2*d1)/(d1*d2), with the signs applied to the numerators; 1/2 + 1/3 gives 5/6 before
			// reduction.
			Double combConstNom = thisSign * thisConstNom * thatConstDenom + thatSign * thatConstNom * thisConstDenom;
			Double combConstDenom = thisConstDenom * thatConstDenom;
			
			Ratio ratio = calc.simplifyDivision(new Ratio(combConstNom, combConstDenom));
			combConstNom = ratio.nominator;
			combConstDenom = ratio.denominator;
			
			if (combConstNom.doubleValue() == 0.0) {
				Tnode zero = new Tnode(Element.ElementType.DOUBLE, 0.0);
				nodes.add(zero);
				Term zeroTerm = new Term(Operation.PLUS, nodes);
				return zeroTerm;
			}
			
			// In scientific mode the constant is always written as numerator / denominator, even
			// when the denominator is 1.
			Tnode nodeConstNom = new Tnode(Element.ElementType.DOUBLE, combConstNom);
			nodes.add(nodeConstNom);
			
			Tnode nodeDiv = new Tnode(Element.ElementType.OPERATION, "/");
			nodes.add(nodeDiv);
			
			Tnode nodeConstDenom = new Tnode(Element.ElementType.DOUBLE, combConstDenom);
			nodes.add(nodeConstDenom);

		}
		
		if (pairsNonNum.size() > 0) {
			for (PairNodes pair : pairsNonNum) {
				nodes.add(pair.nodeOper);
				nodes.add(pair.nodeVal);
			}
		}
		
		Term combTerm = new Term(Operation.PLUS, nodes);
		return combTerm;
		
	}

	/**
	 * Multiplies this term with supplied term: constants are combined, the other factors are appended
	 * @param multi Term to multiply with
	 * @return New Multiplied term
	 */
	public Term multiplyTerms(Term multi) {
		ArrayList<Tnode> multiComb = new ArrayList<Tnode>();
		int thisSign = 1;
		int multiSign = 1;
		if (operation.equals(Operation.MINUS)) {
			thisSign = -1;
		}
		if (multi.operation.equals(Operation.MINUS)) {
			multiSign = -1;
		}
		// The result's sign is the product of both signs, so MINUS times MINUS gives PLUS.
		int comboSign = thisSign * multiSign;
		Operation newSign = Operation.PLUS;
		if (comboSign < 0) {
			newSign = Operation.MINUS;
		}
		
		// After one combined constant, the non-numerical pairs of this term and then of the
		// multiplier are appended; their nodes are shared with both inputs, not cloned.
		ArrayList<PairNodes> thisNodes = getNonNumericalPairs();
		ArrayList<PairNodes> multiNodes = multi.getNonNumericalPairs();

		if (!AnalyticCalc.scientificMode) {
			Double thisConst = getCombinedConst();
			Double combConst = thisConst * multi.getCombinedConst();
			Tnode combNodeConst = new Tnode(Element.ElementType.DOUBLE, combConst);
			multiComb.add(combNodeConst);
		} else {
			Double thisConstNom = getCombinedConstNom();
			Double combConstNom = thisConstNom * multi.getCombinedConstNom();
			Double thisConstDenom = getCombinedConstDenom();
			Double combConstDenom = thisConstDenom * multi.getCombinedConstDenom();
			Ratio ratio = calc.simplifyDivision(new Ratio(combConstNom, combConstDenom));
			combConstNom = ratio.nominator;
			combConstDenom = ratio.denominator;
			Tnode combNodeConst = new Tnode(Element.ElementType.DOUBLE, combConstNom);
			multiComb.add(combNodeConst);
			// A reduced denominator of 1 is left out, so 2/1 is written as 2.
			if (combConstDenom != 1.0) {
				Tnode nodeDiv = new Tnode (Element.ElementType.OPERATION, "/");
				multiComb.add(nodeDiv);
				combNodeConst = new Tnode(Element.ElementType.DOUBLE, combConstDenom);
				multiComb.add(combNodeConst);
			}
		}
		
		thisNodes.addAll(multiNodes);
		for (PairNodes pair : thisNodes) {
			multiComb.add(pair.nodeOper);
			multiComb.add(pair.nodeVal);
		}
		
		Term term = new Term(newSign, multiComb);
		return term;
	}		

	/**
	 * Forms the quotient by swapping "*" and "/" on the divisor's factors and appending them to
	 * this term's factors, then runs a fixed sequence of simplifications on the new term. Example:
	 * 6*x divided by 2*x starts as 6*x/2/x.
	 */
	public Term divide(Term termDivisor) throws AnalyticCalcException {
		int signThis = 1;
		int signDivisor = 1;
		if (operation.equals(Operation.MINUS)) {
			signThis = -1;
		}
		if (termDivisor.operation.equals(Operation.MINUS)) {
			signDivisor = -1;			
		}
		int signResult = signThis*signDivisor;
		
		// make two arrays of pairs
		ArrayList<PairNodes> result = makePairNodesArray(elements);
		ArrayList<PairNodes> pairs = makePairNodesArray(termDivisor.elements);
		
 		// invert signs in pairs
		for (PairNodes pair : pairs) {
			// New operation nodes are assigned to the pairs, so the divisor's own operation nodes
			// are untouched, though its value nodes are shared with the quotient.
			if (pair.nodeOper.identifier.equals("*")) {
				pair.nodeOper = new Tnode(Element.ElementType.OPERATION, "/");
			} else if (pair.nodeOper.identifier.equals("/")){
				pair.nodeOper = new Tnode(Element.ElementType.OPERATION, "*");
			}
		}
		
		result.addAll(pairs); // combine pairs
		// When the combined list starts with a division, as it does when this term is empty, a (*,
		// 1) pair is put in front to give 1/...
		if (result.size() > 0 && result.get(0).nodeOper.identifier.equals("/")) {
			// add one at first
			Tnode star = new Tnode(Element.ElementType.OPERATION, "*"); 
			Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
			pairs = new ArrayList<PairNodes>();
			pairs.add(new PairNodes(star, one));
			pairs.addAll(result);
			result = pairs;
		}
		Term quotient = new Term();
		// Both signs are ±1, so their product is never zero and the quotient is either PLUS or
		// MINUS.
		if (signResult>0) {
			quotient.setOperation(Operation.PLUS);
		} else if (signResult<0){
			quotient.setOperation(Operation.MINUS);
		}			
		// re combine result
		for (int k = 0; k < result.size(); ++k) {
			// The first pair's operator is skipped so the quotient starts with a value node.
			PairNodes pair = result.get(k);
			if (k > 0) {
				quotient.addElement(pair.nodeOper);
			}
			quotient.addElement(pair.nodeVal);
		}
		
		// process 1 powers
   	    quotient.oneOnPower();

   	    //convert power nodes of power  1 to original
   	    quotient.risedToPowerOne();

   	    // process 0 powers
   	    quotient.zeroOnPower();

   	    //convert power nodes of power  0 to 1
   	    quotient.risedToPowerZero();
   	    
   	 	// cancel functions applied to their inverse functions like f(g(x))
    	quotient.calcelInverseFunctions();
    	
   	    // split powers of one-term bases
    	quotient.processPowers();

   	 	// combine multiterms
    	quotient.combineMultiTerms();
    
    	// The clean-up runs in a fixed order: 1^p and then x^1 are removed, 0^p and then x^0 are
    	// resolved, inverse functions are cancelled, powers of one-term bases are split, and
    	// combineMultiTerms runs last, so exponents it creates are not passed through the earlier
    	// steps again within this call.
    	return quotient;
	}	
	
	/**
	 * Replaces all numeric factors by the single value numerator/denominator: 1 disappears, -1
	 * becomes a sign flip, and any other value is written in front, so 3/4*x becomes 0.75*x.
	 */
	public void calcRationalNumbers() {
		
		ArrayList<PairNodes> finalElements = new ArrayList<PairNodes>();
		
		ArrayList<PairNodes> allNonNums = getNonNumericalPairs();
		Double allConstNom = getCombinedConstNom();
		Double allConstDenom = getCombinedConstDenom();
		
		Double finalConst = allConstNom/allConstDenom;
		if (finalConst.doubleValue() == 1.0) {
			finalElements.addAll(allNonNums);			
		} else if (finalConst.doubleValue() == -1.0) {
			togleOperationSign();
			finalElements.addAll(allNonNums);						
		} else {
			Tnode constNode = new Tnode(Element.ElementType.DOUBLE, finalConst);
			Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
			PairNodes pair = new PairNodes(star, constNode);
			finalElements.add(pair);
			finalElements.addAll(allNonNums);
		}
		elements = new ArrayList<Tnode>();
		addElementsFromArray(finalElements);
		removeStarNodeInFront();
	}	

	/**
	 * Replaces every numeric factor with one constant in front and keeps the non-numerical factors
	 * in order. A negative constant is made positive and the sign flipped, so -2*x becomes a MINUS
	 * term 2*x. In scientific mode the constant is a reduced numerator and denominator written as
	 * n/d.
	 */
	public void combineAllNumbersInOne() {
		Double allConst = null;
		Double allConstNom = null;
		Double allConstDenom = null;
		if (!AnalyticCalc.scientificMode) {
			allConst = getCombinedConst(); 
		} else {
			allConstNom = getCombinedConstNom();
			allConstDenom = getCombinedConstDenom();
			Ratio ratio = calc.simplifyDivision(new Ratio(allConstNom, allConstDenom));
			allConstNom = ratio.nominator;
			allConstDenom = ratio.denominator;
		}
		makePairNodesArray(elements);
		ArrayList<PairNodes> allNonNums = getNonNumericalPairs();

		elements = new ArrayList<Tnode>();
		
		if (allConst != null) {
			if (allConst < 0.0) {
				allConst *= -1.0;
				if (operation.equals(Operation.PLUS)) {
					operation = Operation.MINUS;
				} else {
					operation = Operation.PLUS;
				}
			}
		} else {
			// The sign moves out only when exactly one of numerator and denominator is negative;
			// when both are negative the values stay as they are.
			if (allConstNom < 0.0 && allConstDenom > 0.0) {
				allConstNom *= -1.0;
				togleOperationSign();
			}
			else if (allConstNom > 0.0 && allConstDenom < 0.0) {
				allConstDenom *= -1.0;
				togleOperationSign();
			}
		}
		
		boolean skip = false;
		
		// With no other factors the term is just the constant, or n/d with /d left out when d is
		// 1.
		if (allNonNums.size() == 0) {
			if (allConst != null) {
				Tnode node = new Tnode(Element.ElementType.DOUBLE, allConst);
				elements.add(node);
			} else {
				Tnode node = new Tnode(Element.ElementType.DOUBLE, allConstNom);
				elements.add(node);
				if (allConstDenom.doubleValue() != 1.0) {
					node = new Tnode(Element.ElementType.OPERATION, "/");
					elements.add(node);
					node = new Tnode(Element.ElementType.DOUBLE, allConstDenom);
					elements.add(node);
				}
			}
		} else {
			if (allConst != null) {
				if (allConst.doubleValue() != 1.0) {
					Tnode node = new Tnode(Element.ElementType.DOUBLE, allConst);
					elements.add(node);
				} else {
					// A constant of exactly 1 is dropped when the first remaining factor is
					// multiplied, and skip then suppresses that factor's "*" so the list starts
					// with a value. When the first factor is divided, the 1 is kept so the term
					// reads 1/c.
					PairNodes pair = allNonNums.get(0);
					if (!pair.nodeOper.identifier.equals("*")) {
						Tnode node = new Tnode(Element.ElementType.DOUBLE, allConst);
						elements.add(node);
					} else {
						skip = true;
					}
				}
			} else {
				// Both parts differ from 1: written as n/d. Both are 1: handled like the plain
				// constant 1 above. Otherwise n is written, plus /d when d is not 1, which gives
				// 1/d or n alone.
				if (allConstNom.doubleValue() != 1.0 && allConstDenom.doubleValue() != 1.0) {
					Tnode node = new Tnode(Element.ElementType.DOUBLE, allConstNom);
					elements.add(node);
					node = new Tnode(Element.ElementType.OPERATION, "/");
					elements.add(node);
					node = new Tnode(Element.ElementType.DOUBLE, allConstDenom);
					elements.add(node);					
				} else if (allConstNom.doubleValue() == 1.0 && allConstDenom.doubleValue() == 1.0) {
					PairNodes pair = allNonNums.get(0);
					if (!pair.nodeOper.identifier.equals("*")) {
						Tnode node = new Tnode(Element.ElementType.DOUBLE, allConstNom);
						elements.add(node);
					} else {
						skip = true;
					}
				} else {
					Tnode node = new Tnode(Element.ElementType.DOUBLE, allConstNom);
					elements.add(node);
					if (allConstDenom.doubleValue() != 1.0) {
						node = new Tnode(Element.ElementType.OPERATION, "/");
						elements.add(node);
						node = new Tnode(Element.ElementType.DOUBLE, allConstDenom);
						elements.add(node);						
					}
				}
			}
		}
		
		// The non-numerical factors follow with their own operators, so 3/c*2 gives [6, /, c].
		for (PairNodes pair : allNonNums) {
			if (skip) {
				skip = false;
			} else {
				elements.add(pair.nodeOper);
			}
			elements.add(pair.nodeVal);
		}
	}
	
	/**
	 * Decides whether two terms differ only in their numeric factors: numbers are removed from
	 * both factor lists, then each remaining factor of this term must be matched, once each, by a
	 * factor of the other.
	 */
	public boolean similar(Term term) {
		
		ArrayList<Integer> toDelete = new ArrayList<Integer>();
		ArrayList<PairNodes> buf1 = makePairNodesArray(elements);
		ArrayList<PairNodes> buf2 = makePairNodesArray(term.elements);
		for (int k = 0; k < buf1.size(); ++k) {
			PairNodes pair = buf1.get(k);
			
			if (pair.nodeVal.hasNumericalValue()) {
				toDelete.add(k);
			}
		}
		
		// Removal runs from the highest index down so the earlier indexes stay valid.
		for (int k = toDelete.size() - 1; k >= 0; --k) {
			int n  = toDelete.get(k);
			buf1.remove(n);
		}
		
	    toDelete = new ArrayList<Integer>();
		for (int k = 0; k < buf2.size(); ++k) {
			PairNodes pair = buf2.get(k);
			if (pair.nodeVal.hasNumericalValue()) {
				toDelete.add(k);
			}
		}
		
		for (int k = toDelete.size() - 1; k >= 0; --k) {
			int n  = toDelete.get(k);
			buf2.remove(n);
		}
		
		
		// HashSet with identity equality, so duplicate factors of the other term are all kept and
		// each can be used once.
		Set<PairNodes> checkBuf = new HashSet<PairNodes>();
		checkBuf.addAll(buf2);
		
		for (int k = 0; k < buf1.size(); ++k) {
			PairNodes pair = buf1.get(k);
			boolean found = false;
			for (PairNodes pair2 : checkBuf) {
				// Plain match: same operator and an equal value node.
				if (pair.nodeOper.equal(pair2.nodeOper)) {
					if (pair.nodeVal.equal(pair2.nodeVal)) {
						found = true;
						checkBuf.remove(pair2);
						break;
					}
				}
				// if the nodes are multipied or divided cases like (()/a) * a^2) we still equal
				// check for power nodes
				if ((pair.nodeOper.identifier.equals("*") && pair2.nodeOper.identifier.equals("/")) ||
					(pair.nodeOper.identifier.equals("/") && pair2.nodeOper.identifier.equals("*"))) {
					// With opposite operators, two power nodes match when their exponents add up
					// to zero, e.g. *x^2 against /x^-2. The sum is simplified by evaluateToNodes
					// with open brackets switched off, and the saved flag is restored afterwards.
					if (pair.nodeVal.isPowerNode() && pair2.nodeVal.isPowerNode()) {
						pair.nodeVal.getBaseOfPowerNode();
						Tnode power = pair.nodeVal.getPowerOfPowerNode();
						Tnode power2 = pair2.nodeVal.getPowerOfPowerNode();
						pair2.nodeVal.getBaseOfPowerNode();
						Expression e = Expression.makeExpression(power);
						Expression e2 = Expression.makeExpression(power2);
						Expression sum = e.add(e2);
						boolean openBracketsSaved = AnalyticCalc.getOpenBrackets();
						AnalyticCalc.setOpenBrackets(false);
						try {
						    sum = calc.evaluateToNodes(sum.toString(), true);
						}
						catch (AnalyticCalcException e1) {
							// An evaluation failure is only printed; sum then stays the
							// unsimplified sum for the isZero test.
							e1.printStackTrace();
						}
						AnalyticCalc.setOpenBrackets(openBracketsSaved);
						if (sum.isZero()) {
							found = true;
							checkBuf.remove(pair2);
							break;
						}
					} else
					if (pair.nodeVal.isPowerNode()) {
						// One side is a power with numeric exponent -1 and the other its base:
						// *x^-1 matches /x because both mean 1/x.
						Tnode base = pair.nodeVal.getBaseOfPowerNode();
						Tnode power = pair.nodeVal.getPowerOfPowerNode();
						Double value = power.getNumericalValue(); 
						if (value != null && value == -1.0) {
							if (base.equal(pair2.nodeVal)){
								found = true;
								checkBuf.remove(pair2);
								break;
							}
						}
						
					} else if (pair2.nodeVal.isPowerNode()) {
						Tnode power2 = pair2.nodeVal.getPowerOfPowerNode();
						Tnode base2 = pair2.nodeVal.getBaseOfPowerNode();
						Double value = power2.getNumericalValue();
						if (value != null && value == -1.0) {
							if (base2.equal(pair.nodeVal)) {
								found = true;
								checkBuf.remove(pair2);
								break;
							}
						}
					}
				}
			}
			if (!found) {
				return false;
			}
		}
		// Any factor of the other term left unmatched makes the terms dissimilar.
		if (checkBuf.size() != 0) {
			return false;
		}
		return true;
	}
	
	public boolean equalDenominators(Term term) {
		makePairNodesArray(elements);
		makePairNodesArray(term.elements);

		return true;
	}
	
	/**
	 * Textual comparison with toString, so the sign prefix and the factor order must be identical:
	 * +x*y does not match +y*x.
	 */
	public boolean similarTerm(String strTerm) {
		String thisTermStr = this.toString();
		if (thisTermStr.equals(strTerm)) {
			return true;
		}
		return false;
	}
	
    /**
     * Splits powers whose base is a one-term expression into powers of its parts, e.g. (2*x)^3
     * into 2^3 times (x)^3, and recurses into expression factors. A symbolic exponent makes the
     * method return at once, leaving this term's own list unchanged, while nested expressions
     * visited before keep their changes.
     */
    public void processPowers() {
    	ArrayList<PairNodes> pairs = makePairNodesArray(elements);
    	ArrayList<PairNodes> newPairs = new ArrayList<PairNodes>();
    	for (int k = 0; k < pairs.size(); ++k) {
    		PairNodes pair = pairs.get(k);
    		// check if it's a power node
    		if (pair.nodeVal.isPowerNode()) {
    			Tnode base = pair.nodeVal.getBaseOfPowerNode();
    			Tnode power = pair.nodeVal.getPowerOfPowerNode();
    			if (!power.hasNumericalValue()) {
    				// it's something symbolic, just return
    				return;
    			}
    			if (base.type.equals(Element.ElementType.EXPRESSION)) {
    				Expression expression = base.expression;
					ArrayList<Term> terms = expression.getExpressionTerms();
					// now check if it's one summand, then we can get in
					if (terms.size() == 1) {
						// The inner term is edited in place: helpMinusBase turns a negative sign
						// into a -1 factor, then splitNumFromRestOnPower separates numbers from
						// the rest.
						Term term = terms.get(0);
						// if the base into the power is something like -1^(something) => (-1)^something
						helpMinusBase(term);
						// split term to numbers and the rest of the term
						Term addTerm = splitNumFromRestOnPower(term, power);
						ArrayList<PairNodes> additionalPairs = makePairNodesArray(addTerm.elements);
						// set the operation as current
						// the first pair has a star as default operation, we must set the real one like /
						if (additionalPairs.size()>0) {
							// The first split factor takes over the original pair's operator, so a
							// division by (2*x)^3 still divides by 2^3.
							PairNodes theFirstpair = additionalPairs.get(0); 
						   	theFirstpair.nodeOper = pair.nodeOper;
						}
						// under a division the other pairs take it too: * becomes / and / becomes *
						for (int m = 1; m < additionalPairs.size() && pair.nodeOper.identifier.equals("/"); ++m) {
							PairNodes otherPair = additionalPairs.get(m);
							// New operation nodes are created, so the split term's own nodes are
							// not edited; a/(2*x)^3 ends as a/2^3/(x)^3.
							otherPair.nodeOper = new Tnode(Element.ElementType.OPERATION, otherPair.nodeOper.identifier.equals("/") ? "*" : "/");
						}
						newPairs.addAll(additionalPairs);
					} else {
						newPairs.add(pair);
					}
    			} else {
    				newPairs.add(pair);
    			}

    		} else if (pair.nodeVal.type.equals(Element.ElementType.FUNCTION)) {
    			newPairs.add(pair);
    		}  else if (pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
 				// Expression factors are processed recursively and kept in place.
 				pair.nodeVal.expression.processPowers();
      			newPairs.add(pair); 		
    		}  	else if (pair.nodeVal.type.equals(Element.ElementType.IDENTIFIER)) {
    			newPairs.add(pair);
    		}  	else if (pair.nodeVal.type.equals(Element.ElementType.NUMBER)) {
    			newPairs.add(pair);
    		}
    	}
    	elements = new ArrayList<Tnode>();
    	addElementsFromArray(newPairs);
    	removeStarNodeInFront();
	}

	/**
	 * Turns a negative term into a positive one that starts with a -1 factor, so -a*b becomes PLUS
	 * -1*a*b and a power of it can split into (-1)^p and the rest. The term passed in is changed
	 * in place; a positive term is left alone.
	 */
	private void helpMinusBase(Term term) {
		if (term.getOperation().equals(Operation.MINUS)){
			Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
			Tnode minusOne = new Tnode(Element.ElementType.DOUBLE, -1.0);
			ArrayList<Tnode> nodes = term.getElements();
			term.elements = new ArrayList<Tnode>();
			ArrayList<Tnode> newNodes = new ArrayList<Tnode>();
			newNodes.add(minusOne);
			newNodes.add(star);
			newNodes.addAll(nodes);
			term.elements.addAll(newNodes);
			term.setOperation(Operation.PLUS);
		}
	}
	
	/**
	 * Distributes an exponent over the factors of a term: numbers, identifiers and non-power
	 * functions each become factor^power with their own operator, one-term expressions are
	 * flattened recursively, and multi-term expressions stay one base. The same power node object
	 * is added to every new "^" node, not a copy.
	 */
	public Term splitExpOnPower(Term term, Tnode power) {		
   		ArrayList<PairNodes> pairs = makePairNodesArray(term.elements);
    	ArrayList<PairNodes> newPairs = new ArrayList<PairNodes>();
    	
   	    for (int k = 0; k < pairs.size(); ++k) {
    		PairNodes pair = pairs.get(k);
    		// check which type is a node
    		if (pair.nodeVal.type.equals(Element.ElementType.NUMBER) ||
    			pair.nodeVal.type.equals(Element.ElementType.IDENTIFIER) ||
    			(pair.nodeVal.type.equals(Element.ElementType.FUNCTION) && !pair.nodeVal.identifier.equals("^"))) {
    			   Tnode node = new Tnode(Element.ElementType.FUNCTION, "^");
    			   node.addFunctionArgument(pair.nodeVal);
    			   node.addFunctionArgument(power);
    			   PairNodes newPair = new PairNodes(pair.nodeOper, node);
    		       newPairs.add(newPair);		   
    		}  else if (pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
    			Expression expression = pair.nodeVal.expression;
    			ArrayList<Term> terms = expression.getExpressionTerms();
    			if (terms.size() == 1) {
    				Term trm = terms.get(0);
    				// if the base into the power is something like -1^(something) => (-1)^something
    				helpMinusBase(trm);
    				// split trm to numbers and the rest of the term
       				trm = splitExpOnPower(trm, power);
    				ArrayList<PairNodes> termpairs = makePairNodesArray(trm.elements);
					newPairs.addAll(termpairs); // return back after convertions of the exp
    			} else {
	    			Tnode pnode = new Tnode(Element.ElementType.FUNCTION, "^");
					pnode.addFunctionArgument(pair.nodeVal);
					pnode.addFunctionArgument(power);
					PairNodes newPair = new PairNodes(pair.nodeOper, pnode);
					newPairs.add(newPair);
    			}
    		} else if (pair.nodeVal.isPowerNode()) {
    			// A power whose base is a one-term expression is distributed twice, first by its
    			// own exponent and then by the outer one, so ((a*b)^2)^3 becomes the factors
    			// (a^2)^3 and (b^2)^3.
    			Tnode base = pair.nodeVal.getBaseOfPowerNode();
    			Tnode pow = pair.nodeVal.getPowerOfPowerNode();
    			if (base.type.equals(Element.ElementType.EXPRESSION)) {
    				Expression expression = base.expression;
    				ArrayList<Term> terms = expression.getExpressionTerms();
    				if (terms.size() == 1) {
    					Term trm = terms.get(0);
    					// if the base into the power is something like -1^(something) => (-1)^something
    					helpMinusBase(trm);
    					// split trm to numbers and the rest of the term
        				trm = splitExpOnPower(trm, pow);
    					// if the base into the power is something like -1^(something) => (-1)^something
    					helpMinusBase(trm);
    					// split trm to numbers and the rest of the term
        				trm = splitExpOnPower(trm, power);
        				ArrayList<PairNodes> termpairs = makePairNodesArray(trm.elements);
    					newPairs.addAll(termpairs); // return back after convertions of the exp
    				} else {
    	    			Tnode pnode = new Tnode(Element.ElementType.FUNCTION, "^");
    					pnode.addFunctionArgument(pair.nodeVal);
    					pnode.addFunctionArgument(power);
    					PairNodes newPair = new PairNodes(pair.nodeOper, pnode);
    					newPairs.add(newPair);
    				}
    				
    			} else {
	    			Tnode pnode = new Tnode(Element.ElementType.FUNCTION, "^");
					pnode.addFunctionArgument(pair.nodeVal);
					pnode.addFunctionArgument(power);
					PairNodes newPair = new PairNodes(pair.nodeOper, pnode);
					newPairs.add(newPair);
    			}
    		}
    	}
   	    // The result keeps the sign of the term passed in.
   	    Term newTerm = new Term();
   	    newTerm.addElementsFromArray(newPairs);
    	newTerm.removeStarNodeInFront();
   	    newTerm.setOperation(term.getOperation());
		return newTerm;
	}
	
	/**
	 * Splits a product under a power into number^power factors and one power of the remaining
	 * factors, so 2*3*x with exponent p gives 2^p, 3^p and (x)^p. The split happens only when the
	 * first factor has a numeric value; otherwise the whole term becomes a single power node, so
	 * x*2 with p stays (x*2)^p.
	 */
	public Term splitNumFromRestOnPower(Term term, Tnode power) {
		
   		ArrayList<PairNodes> pairs = makePairNodesArray(term.elements);
   		ArrayList<PairNodes> numericPairs = new ArrayList<PairNodes>();
   		ArrayList<PairNodes> theRestOfThePairs = new ArrayList<PairNodes>();
   		ArrayList<PairNodes> newPairs = new ArrayList<PairNodes>();

		// An empty term is returned as the same object.
		if (pairs.size() == 0) {
			return term;
		}
		PairNodes pairOne = pairs.get(0);
   		Double numValue = pairOne.nodeVal.getNumericalValue();
   		if (numValue != null) {
   			// find all numerical values elements inside a term and collect them and separately the rest
   			for (PairNodes pair : pairs) {
   				numValue = pair.nodeVal.getNumericalValue();
   				if (numValue != null) {
   					// put it into numeric pairs
   					numericPairs.add(pair);
   				} else {
   					theRestOfThePairs.add(pair);
   				}
   			}
   			
   			// convert numeric values into powered terms
   			for (PairNodes pair : numericPairs) {
   				numValue = pair.nodeVal.getNumericalValue();
   				Tnode numValueNode = new Tnode(Element.ElementType.DOUBLE, numValue);
   				Expression exprBase = calc.makeExpression(numValueNode);
				// The exponent is cloned for each new power node, unlike in splitExpOnPower.
				Expression exprPower = calc.makeExpression(power.clone());
				Tnode numToPowerNode = calc.makePowerNode(exprBase, exprPower);
				PairNodes newPair = new PairNodes(pair.nodeOper, numToPowerNode);
				newPairs.add(newPair);
   			}
   			
   			// insert back the rest of the pairs as one term into a power
   			if (theRestOfThePairs.size() > 0) {
   				// The non-numeric factors are kept together as one base. The first one's operator
   				// is cloned for the new power pair and is not written into the base.
   				PairNodes firstPair = theRestOfThePairs.get(0);
   				Tnode nodeOperation = firstPair.nodeOper.clone();
   				Term restTerm = new Term();
   				restTerm.addElement(firstPair.nodeVal);
   				for (int k=1; k < theRestOfThePairs.size(); ++k) {
   					PairNodes pair = theRestOfThePairs.get(k);
   					restTerm.addElement(pair.nodeOper);
   					restTerm.addElement(pair.nodeVal);
   				}
   				Expression baseExpr = calc.makeExpression(restTerm);
   				Expression powerExpr = calc.makeExpression(power.clone());
   				Tnode pNode = calc.makePowerNode(baseExpr, powerExpr);
				PairNodes newPair = new PairNodes(nodeOperation, pNode);
				newPairs.add(newPair);
   			}
   			
   	   	    // Each numeric factor keeps its own operator, so 2/3*x with exponent p gives
   	   	    // 2^p/3^p*(x)^p.
   	   	    Term newTerm = new Term();
   	   	    newTerm.addElementsFromArray(newPairs);
   	    	newTerm.removeStarNodeInFront();
   	   	    newTerm.setOperation(term.getOperation());
   	   		return newTerm;
   		} else {
   			Expression baseExpr = calc.makeExpression(term);
   			Expression powerExpr = calc.makeExpression(power.clone());
   			Tnode pNode = calc.makePowerNode(baseExpr, powerExpr);
   			return new Term (pNode);
   		}
	}
	
	/**
	 * If any factor has the numeric value 0, the whole term becomes +0.0; the loop keeps going
	 * over the old pairs, but any further zero leads to the same result.
	 */
	public void zeroMultiplication() {
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		// any zero factor turns the whole term into zero
		for (int k = 0; k < pairs.size(); ++k) {
			PairNodes pair = pairs.get(k);
			if (pair.nodeVal.hasNumericalValue()) {
				Double value = pair.nodeVal.getNumericalValue();
				if (value != null && value.doubleValue() == 0.0) {
					operation = Operation.PLUS;
					Tnode node = new Tnode(Element.ElementType.DOUBLE, 0.0);
					elements = new ArrayList<Tnode>();
					elements.add(node);
				}
			}
		}
	}
	/**
	 * Removes powers whose base is the number 1, so 1^x * y becomes y, and applies the same inside
	 * nested bases, exponents and expression factors. When the next factor is divided, the power
	 * is replaced by the node one instead, so 1^x / y keeps its numerator as 1/y. Each change
	 * restarts the scan, and if no factor is left the term becomes 1.0.
	 */
	public void oneOnPower() {
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		boolean notDone = false;
		do {
			notDone = false;
			
			for (int k = 0; k < pairs.size(); ++k) {
				PairNodes pair = pairs.get(k);
				if (pair.nodeVal.isPowerNode()) {
					Tnode base = pair.nodeVal.getBaseOfPowerNode();
					Tnode power = pair.nodeVal.getPowerOfPowerNode();
				    if (base.hasNumericalValue() && base.getNumericalValue() == 1.0) {
				    	// remove this pair if exists
				    	if (k+1 < pairs.size()) {
							PairNodes nextPair = pairs.get(k + 1);
							if (nextPair.nodeOper.identifier.equals("/")) {
								// replace by 1 as this node is in nominator
								pair.nodeVal = calc.generateNodeOne();
							} else {
								// remove this pair
								pairs.remove(pair);
							}
				    	} else {
				    		// remove this pair
							pairs.remove(pair);				    		
				    	}
						notDone = true;
						break;
				    } else {
				    	// check recursively
						if (base.type.equals(Element.ElementType.EXPRESSION)) {
							base.expression.oneOnPower();
						}
						if (power.type.equals(Element.ElementType.EXPRESSION)) {
							power.expression.oneOnPower();
						}
				    }

				} else if (pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
					// check recursively
					pair.nodeVal.expression.oneOnPower();
				}
			}
		} while (notDone);
		if (pairs.size() == 0) {
			Tnode node = new Tnode(Element.ElementType.DOUBLE, 1.0);
			elements = new ArrayList<Tnode>();
			elements.add(node);
		} else {
			// reconstruct elements from pairs
			elements = new ArrayList<Tnode>();
			addElementsFromArray(pairs);
			removeStarNodeInFront();
		}
	}
	/**
	 * Replaces any power whose base is the number 0 by the zero node without looking at the
	 * exponent, and recurses into nested bases, exponents and expression factors; each change
	 * restarts the scan.
	 */
	public void zeroOnPower() {
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		boolean notDone = false;
		do {
			notDone = false;
			for (int k = 0; k < pairs.size(); ++k) {
				PairNodes pair = pairs.get(k);
				if (pair.nodeVal.isPowerNode()) {
					Tnode base = pair.nodeVal.getBaseOfPowerNode();
					Tnode power = pair.nodeVal.getPowerOfPowerNode();
				    if (base.hasNumericalValue() && base.getNumericalValue() == 0.0) {
				    	// replace with zero
						pair.nodeVal = calc.generateNodeZero();
						notDone = true;
						break;
				    } else {
				    	// check recursively
						if (base.type.equals(Element.ElementType.EXPRESSION)) {
							base.expression.zeroOnPower();
						}
						
						if (power.type.equals(Element.ElementType.EXPRESSION)) {
							power.expression.zeroOnPower();
						}
				    }

				} else if (pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)){
					// check recursively
					pair.nodeVal.expression.zeroOnPower();
				} 
			}
		} while (notDone);
		if (pairs.size() == 0) {
			Tnode node = new Tnode(Element.ElementType.DOUBLE, 1.0);
			elements = new ArrayList<Tnode>();
			elements.add(node);
		} else {
			// reconstruct elements from pairs
			elements = new ArrayList<Tnode>();
			addElementsFromArray(pairs);
			removeStarNodeInFront();
		}
	}
	
	/**
	 * Replaces x^1 by its base x when the exponent has the numeric value 1, recursing into nested
	 * bases, exponents and expression factors; each change restarts the scan.
	 */
	public void risedToPowerOne() {
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		boolean notDone = false;
		do {
			notDone = false;
			for (int k = 0; k < pairs.size(); ++k) {
				PairNodes pair = pairs.get(k);
				if (pair.nodeVal.isPowerNode()) {
					Tnode base = pair.nodeVal.getBaseOfPowerNode();
					Tnode power = pair.nodeVal.getPowerOfPowerNode();
				    if (power.hasNumericalValue() && power.getNumericalValue() == 1.0) {
						pair.nodeVal = base;
						notDone = true;
						break;
				    } else {
				    	// check recursively
						if (base.type.equals(Element.ElementType.EXPRESSION)) {
							base.expression.risedToPowerOne();
						}
						
						if (power.type.equals(Element.ElementType.EXPRESSION)) {
							power.expression.risedToPowerOne();
						}
				    }

				} else if (pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
					// check recursively
					pair.nodeVal.expression.risedToPowerOne();
				}
			}
		} while (notDone);
		if (pairs.size() == 0) {
			Tnode node = new Tnode(Element.ElementType.DOUBLE, 1.0);
			elements = new ArrayList<Tnode>();
			elements.add(node);
		} else {
			// reconstruct elements from pairs
			elements = new ArrayList<Tnode>();
			addElementsFromArray(pairs);
			removeStarNodeInFront();
		}
	}

	/**
	 * Replaces any power with numeric exponent 0 by 1.0; unlike the other power passes it does not
	 * recurse into nested expressions.
	 */
	public void risedToPowerZero() {
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		boolean notDone = false;
		do {
			notDone = false;
			for (int k = 0; k < pairs.size(); ++k) {
				PairNodes pair = pairs.get(k);
				if (pair.nodeVal.isPowerNode()) {
					pair.nodeVal.getBaseOfPowerNode();
					Tnode power = pair.nodeVal.getPowerOfPowerNode();
				    if (power.hasNumericalValue() && power.getNumericalValue() == 0.0) {
						Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
						pair.nodeVal = one;
						notDone = true;
						break;
				    } 

				} 
			}
		} while (notDone);
		if (pairs.size() == 0) {
			Tnode node = new Tnode(Element.ElementType.DOUBLE, 1.0);
			elements = new ArrayList<Tnode>();
			elements.add(node);
		} else {
			// reconstruct elements from pairs
			elements = new ArrayList<Tnode>();
			addElementsFromArray(pairs);
			removeStarNodeInFront();
		}
	}


	/**
	 * True for a fully numeric term whose combined numerator and denominator are both whole
	 * numbers, so 3/4 is rational and 1.5 is not; a term with any symbolic factor returns false.
	 */
	public boolean isRationalNumber() {
		if (!hasNumericalValue()) {
			return false;
		}
		Double nominators = getCombinedConstNom();
		Double denominators = getCombinedConstDenom();
		if (nominators - nominators.intValue() == 0.0 && denominators - denominators.intValue() == 0.0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Evaluates numeric power nodes. An integer exponent is computed with Math.pow, so (-2)^3
	 * gives -8.0, and a fractional exponent of a negative base becomes the polar form
	 * |b|^p*(cos(p*PI)+i*sin(p*PI)). A non-negative base with a fractional exponent is kept.
	 */
	public void transformPowerNodesWithNegativeBase() throws AnalyticCalcException {
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		ArrayList<PairNodes> newPairs = new ArrayList<PairNodes>();
		for (PairNodes pair : pairs) {
			if (pair.nodeVal.isPowerNode() && pair.nodeVal.hasNumericalValue()) {
				Tnode baseNode = pair.nodeVal.getBaseOfPowerNode();
				Tnode powerNode = pair.nodeVal.getPowerOfPowerNode();
				Double base = baseNode.getNumericalValue();
				Double power = powerNode.getNumericalValue();
				if (power - power.intValue() == 0.0) {
					// power is integer number, calculate the value directly
					Double result = Math.pow(base, power);
					Tnode newNode = new Tnode(Element.ElementType.DOUBLE, result);
					PairNodes newPair = new PairNodes(pair.nodeOper, newNode);
					newPairs.add(newPair);
				} else {
					if (base < 0.0) {
						base *= -1.0;
						// The double value of pi, equal to Math.PI, written into the expression
						// text as digits.
						Double PI = 3.141592653589793;
						// replace with expression (|base|^power * (cos(power * PI) + i*sin(power * PI)))
						String exp = base.toString() + "^" + powerNode.toString()  + " * ( cos(" + powerNode.toString() + "*" + PI.toString() + ") + i*sin(" 
						+ powerNode.toString() + "*" + PI.toString() + "))"; 
						Expression expression = calc.generateExpression(exp);
						Tnode newExpNode = new Tnode(Element.ElementType.EXPRESSION, expression); 
						PairNodes newPair = new PairNodes(pair.nodeOper, newExpNode);
						newPairs.add(newPair);
					} else {
						// nothing is changing, leave it as it was
						newPairs.add(pair);
					}
				}
			} else {
				newPairs.add(pair);
			}
		}

		// The first factor is written without its operator, so the rebuilt list starts with a
		// value node.
		elements = new ArrayList<Tnode>();
		boolean first = true;
		for (PairNodes pair : newPairs) {
			if (first) {
				first = false;
			} else {
				elements.add(pair.nodeOper);				
			}
			elements.add(pair.nodeVal);
		}
	}

	/**
	 * Reduces powers of the identifier i. For an integer exponent n above 1, (n - 2) & 3 picks the
	 * place in the cycle: i^2 gives -1, i^3 gives -1*i, i^4 gives 1, i^5 gives i, and i^6 starts
	 * over. Exponents of 1 or less stay as they are, and a non-numeric exponent with a complex
	 * value is evaluated through ComplexMath.
	 */
	public void resolve_i_onPower() throws AnalyticCalcException {
		ArrayList<Tnode> newElements = new ArrayList<Tnode>();
		// The pass walks the raw element list, operation nodes included, so each replacement keeps
		// its position between the surrounding operators.
		for (Tnode node : elements) {
			boolean nodeProcessed = false;
			if (node.isPowerNode()) {
				Tnode base = node.getBaseOfPowerNode();
				Tnode power = node.getPowerOfPowerNode();
				if (base.type.equals(Element.ElementType.IDENTIFIER)) {
					if (base.identifier.equals("i")) {
						if (power.hasNumericalValue()) {
							Double powerVal = power.getNumericalValue();
							int intVal = (int)powerVal.intValue();
							// The exponent counts as an integer only when it has no fractional
							// part.
							if (powerVal - intVal == 0.0) {
								// power is integer value
								if (intVal > 1) {
									intVal = intVal - 2;
									// intVal is at least 0 here, so masking with 3 equals the
									// remainder modulo 4.
									switch (intVal & 3) {
										case 0: {
											Tnode n = new Tnode (Element.ElementType.DOUBLE, -1.0);
											newElements.add(n);
											break;
										}
										case 1: {
											// i^3 is written as the three nodes -1, * and i, which
											// take the place of the single power node.
											Tnode n = new Tnode (Element.ElementType.DOUBLE, -1.0);
											newElements.add(n);
											Tnode star = new Tnode (Element.ElementType.OPERATION, "*");
											newElements.add(star);
											Tnode i = new Tnode (Element.ElementType.IDENTIFIER, "i");
											newElements.add(i);
											break;
										}
										case 2: {
											Tnode n = new Tnode (Element.ElementType.DOUBLE, 1.0);
											newElements.add(n);
											break;
										} 
										case 3: {
											Tnode i = new Tnode (Element.ElementType.IDENTIFIER, "i");
											newElements.add(i);
											break;
										} 
									}
									nodeProcessed = true;
								}
							} 
						} else {
							// i raised to a non-numeric exponent is computed as a complex number
							// and parsed back from its text; if the exponent has no complex value,
							// the node is kept.
							ComplexNumber complexNumPower = power.getComplexValue();
							if (complexNumPower != null) {
								ComplexMath complexMat = new ComplexMath();
								ComplexNumber complexNumBase = new ComplexNumber(0.0,1.0);
							    ComplexNumber result = complexMat.raiseOnPower(complexNumBase, complexNumPower);
							    Expression expResult = calc.generateExpression(result.toString());
							    Tnode expNode = new Tnode (Element.ElementType.EXPRESSION, expResult);
							    newElements.add(expNode);
							    nodeProcessed = true;
							}
						}
					}
				}
			} 
			if (!nodeProcessed) {
				newElements.add(node);				
			}
		}
		elements = new ArrayList<Tnode>();
		for (Tnode node : newElements) {
			elements.add(node);
		}		
	}

	/**
	 * Parses the text through this term's calc into a new Term; this term is not changed.
	 */
	public Term generate(String stringExpression) throws AnalyticCalcException {
		Term term = calc.generateTerm(stringExpression);
		return term;
	}
	
	/**
	 * Gets array of nodes that depends on the parameter 
	 * @param identifierName Name of parameter a,b,c,d..
	 * @return Value nodes that contain the parameter
	 */
	public ArrayList<Tnode> getDependenceNodes(String identifierName) {
		// Only top-level value nodes are returned, each once, however often the parameter occurs
		// inside it.
		ArrayList<Tnode> nodes = new ArrayList<Tnode>();
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		for (PairNodes pair : pairs) {
			if (pair.nodeVal.containsIdentifier(identifierName)) {
				nodes.add(pair.nodeVal);
			}
		}
		return nodes;
	}
	
	/**
	 * Gets pair nodes that contains first dependence of the parameter 
	 * @param identifierName Name of parameter a,b,c,d..
	 * @return First pair whose value node contains the parameter, null if none
	 */
	public PairNodes getFirstDependenceNode(String identifierName) {
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		for (PairNodes pair : pairs) {
			if (pair.nodeVal.containsIdentifier(identifierName)) {
				return pair;
			}
		}
		return null;
	}
	/**
	 * Writes the sign image and then each node's text in order, operators included, so a PLUS term
	 * always starts with "+". Negative numbers and powers with a negative numeric base are put in
	 * brackets, so a factor -3 is printed inside parentheses.
	 */
	public String toString() {
		StringBuffer res = new StringBuffer();
		res.append(operation.image);
		
		for (Tnode node : elements) {
			boolean setBrackets = false;
			if (node.hasNumericalValue()) {
				Double value = node.getNumericalValue();
				if (value < 0.0) {
					setBrackets = true;
				}
			} else if (node.isPowerNode()) {
				Tnode base = node.getBaseOfPowerNode();
				if (base.hasNumericalValue()) {
					Double value = base.getNumericalValue();
					if (value < 0.0) {
						setBrackets = true;
					}
				}
			}
			
			if (setBrackets) {
				res.append("(");
			}
			res.append(node.toString());
			if (setBrackets) {
				res.append(")");
			}
		}
		return res.toString();
	}
	
	/**
	 * Gives the same text as toString, except that the sign of a positive term is left out when
	 * the term starts at offset, and registers a TERM Location for this term under parent. uiSize
	 * counts the characters already written, so with position 10, offset 0 and a PLUS sign, the
	 * first node starts at 11.
	 */
	public String toStringWithLocation(Integer offset, Integer position, Location parent) {
		int uiSize = 0;
		Location location = new Location(position, Location.LocationType.TERM, this);
		location.setParent(parent);
		if (parent != null) {
			parent.addChild(location);
		}
		StringBuffer res = new StringBuffer();
		if (position - offset != 0) {
			res.append(operation.image);
			++uiSize;
		} else {
			if (position - offset == 0 && operation.equals(Operation.MINUS)) {
				res.append(operation.image);
				++uiSize;				
			} 
		}
		for (Tnode node : elements) {
			boolean setBrackets = false;
			if (node.hasNumericalValue()) {
				Double value = node.getNumericalValue();
				if (value < 0.0) {
					setBrackets = true;
				}
			} else if (node.isPowerNode()) {
				Tnode base = node.getBaseOfPowerNode();
				if (base.hasNumericalValue()) {
					Double value = base.getNumericalValue();
					if (value < 0.0) {
						setBrackets = true;
					}
				}
			}
			
			if (setBrackets) {
				res.append("(");
				++uiSize;
			}
			String str = node.toStringWithLocation(offset, position+uiSize, location);
			uiSize += str.length();
			res.append(str);
			if (setBrackets) {
				res.append(")");
				++uiSize;
			}
		}
		// The location's size is the full text length, sign and brackets included.
		location.setSize(res.length());
		return res.toString();
	}
	
	/**
	 * Writes "-" only for a negative term, then each node's getValusAsString;
	 * getValusAsStringWithPlusSign below always writes the sign.
	 */
	public String getValusAsString() {
		StringBuffer res = new StringBuffer();
		if (operation.equals(Operation.MINUS))
		res.append(operation.image);
  	
    	for (Tnode node : elements) {
			res.append(node.getValusAsString());
    	}
	
	    return res.toString();
	}
	
	public String getValusAsStringWithPlusSign() {
		StringBuffer res = new StringBuffer();
		res.append(operation.image);
    	for (Tnode node : elements) {
			res.append(node.getValusAsString());
    	}
		return res.toString();
	}

	
    /**
     * Replaces f(g(x)) by (x) when f is a known function with one argument, that argument is a
     * one-term expression made of a single non-power function g, and Tnode.getInverseFunctionName
     * names g as f's inverse. Only top-level factors are checked.
     */
    public void calcelInverseFunctions() {
   	 	// cancel a known function applied directly to its inverse function
   	 	int index = -1;
    	for (Tnode node : elements) {
    		++index;
   	 		if (node.type.equals(Element.ElementType.FUNCTION) && !node.isPowerNode()) {
   			   if (node.isKnownFunction(node.identifier)) {
   				   // get argument
   				   ArrayList<Expression> args = node.getArgExpressions();
   				   if (args.size() == 1) {
   					 // get expression
   					 Expression expression = args.get(0);
   					 // check that the expression is one term expression
   					 if (expression.isOneTermExpression()) {
   						 Term term = expression.getTerm(0);
   					     if (term.elements.size() == 1) {
   					    	 Tnode argNode = term.elements.get(0);
   					    	 if (argNode.type.equals(Element.ElementType.FUNCTION) && !argNode.isPowerNode()) {
   					    		 String invFuncName = Tnode.getInverseFunctionName(node.identifier);
   					    		 if (invFuncName != null) {
   					    			 if (argNode.identifier.equals(invFuncName)) {
   					    				 // cancel functions
   					    				 ArrayList<Expression> expArgs = argNode.getArgExpressions();
   					    				 Expression expArg = expArgs.get(0);
   					    				 Tnode expNode = new Tnode(Element.ElementType.EXPRESSION, expArg);
   					    				 // List.set is not a structural change, so replacing while
   					    				 // iterating with for-each does not cause
   					    				 // ConcurrentModificationException; index tracks the
   					    				 // position, which the enhanced for does not provide.
   					    				 elements.set(index, expNode);
   					    			 }
   								 } 
   							 }
   						 }
   					 }
               	 }
   			   }
   		   	}
    	}
   	 
    }

    /**
     * Counts value nodes only, so a*b/c has 3 factors.
     */
    public int getNumberOfFactors() {
    	int count = 0;
    	for (Tnode node :elements) {
    		if (!node.type.equals(Element.ElementType.OPERATION)) {
    			++count;
    		}
    	}
    	return count;
    }
    
    /**
     * Indexes count factors only and skip operation nodes, so factor 1 of [a, *, b] is b; an index
     * outside the range, negative included, gives null.
     */
    public Tnode getFactor(int factorIndex) {
    	int factorsNumber = getNumberOfFactors();
    	if (factorIndex < factorsNumber) {
    		int count=-1;
        	for (int k = 0; k < elements.size(); ++k) {
        		Tnode node = elements.get(k);
        		if (!node.type.equals(Element.ElementType.OPERATION)) {
        			++count;
        			if (count == factorIndex) {
        				return node;
        			}
        		}
        	}
    	} else {
    		return null;
    	}
    	return null;
    }
    
    /**
     * True when exactly one value node is present, whatever operation nodes surround it.
     */
    public boolean isOneFactorTerm() {
    	int count = 0;
    	for (Tnode node : elements) {
    		if (!node.type.equals(Element.ElementType.OPERATION)) {
    			++count;
    		}		
    	}
    	if (count != 1) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    public boolean isOneVariableTerm() {
    	if (!isOneFactorTerm()) {
    		return false;
    	}
    	int count = 0;
    	for (Tnode node : elements) {
    		if (!node.type.equals(Element.ElementType.IDENTIFIER)) {
    			++count;
    		}
    	}
    	if (count != 1) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * Determines if the term depends on variable along the whole expression tree
     * @param var Name of the variable like x or y
     * @return True if any non-operation node depends on the variable
     */
    public boolean isDependingOnVariable(String var) {
    	for (Tnode node : elements) {
    		if (!node.type.equals(Element.ElementType.OPERATION)) {
    			if (node.isDependingOnVariable(var)) {
    				return true;
    			}
    		}		
    	}
    	return false;
    }
	
	/**
	 * Convert array to one node
	 * @return node that represents a converted node array
	 */
	public Tnode collapseToNode() {
		// Returns the only element, which may be any node, and null for an empty term or one with
		// more than one element.
		if (elements.size() == 1) {
			return elements.get(0);
		}
		return null;
	}
	
	/**
	 * Replace supplied node with new single node anywhere in term. Replace first registered pair of nodes.
	 * @param toReplace Original node to replace
	 * @param newNode New node 
	 */
	public void replaceNode(Tnode toReplace, Tnode newNode) {
		// Matching uses Tnode.equals and stops at the first match; the new node takes over that
		// factor's operator. The element list is rebuilt either way.
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		for (int k = 0; k < pairs.size(); ++k) {
			PairNodes pair = pairs.get(k);
			if (pair.nodeVal.equals(toReplace)) {
				pair.nodeVal = newNode;
				break;
			}
		}
		elements = new ArrayList<Tnode>();
		addElementsFromArray(pairs);
		removeStarNodeInFront();
	}
	
	/**
	 * Replace supplied node with new new term anywhere in current term.
	 * @param toReplace Original single node to replace
	 * @param newTerm New term to replace with
	 */
	public void replaceNode(Tnode toReplace, Term newTerm) {
		// Every matching factor is replaced, not only the first. A match keeps its own operator
		// with the new term's first factor, and the new term's other pairs follow with their
		// operators, so a*b*c with b replaced by x/y gives a*x/y*c. A match requires a non-empty
		// newTerm, or get(0) throws IndexOutOfBoundsException, and the new pairs are shared
		// between matches.
		ArrayList<PairNodes> result = new ArrayList<PairNodes>();
		ArrayList<PairNodes> newpairs = makePairNodesArray(newTerm.elements);
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);

		for (int k = 0; k < pairs.size(); ++k) {
			PairNodes pair = pairs.get(k);
			if (pair.nodeVal.equals(toReplace)) {
				pair.nodeVal = newpairs.get(0).nodeVal;
				result.add(pair);
				for (int n = 1; n < newpairs.size(); ++n) {
					pair = newpairs.get(n);
					result.add(pair);
				}
			} else {
				result.add(pair);
			}
		}
		
		elements = new ArrayList<Tnode>();
		addElementsFromArray(result);
		removeStarNodeInFront();
	}
	
	/**
	 * Replace identifier with specified node 
	 * @param identName Name of the identifier to replace 
	 * @param newNode New node to replace with 
	 */
	public void replaceIdentifier(String identName, Tnode newNode) {
		// get through elements and replace everywhere where it's used
		ArrayList<PairNodes> result = new ArrayList<PairNodes>();
		// Top-level identifiers are replaced by clones of newNode. Inside power nodes, functions
		// and expression factors, the replacement is delegated to the nested expressions.
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		for (int k = 0; k < pairs.size(); ++k) {
			PairNodes pair = pairs.get(k);
			// replace identifier or keep other cases
			if (pair.nodeVal.type.equals(Element.ElementType.IDENTIFIER) && pair.nodeVal.identifier.equals(identName)) {
				pair.nodeVal = newNode.clone();
				result.add(pair);
			} else if (pair.nodeVal.isPowerNode()) { // if it's power node we should replace identifier in each branch
				Tnode base = pair.nodeVal.getBaseOfPowerNode();
				Tnode power = pair.nodeVal.getPowerOfPowerNode();
				if (base.type.equals(Element.ElementType.EXPRESSION)) {
					// replace in all expressions
					base.expression.replaceIdentifier(identName, newNode);
				} else if (base.type.equals(Element.ElementType.IDENTIFIER)) {
					if (base.identifier.equals(identName))
					  base = newNode.clone();
				}
				if (power.type.equals(Element.ElementType.EXPRESSION)) {
					// replace in all expressions
					power.expression.replaceIdentifier(identName, newNode);
				} else if (power.type.equals(Element.ElementType.IDENTIFIER)) {
					if (power.identifier.equals(identName))
					  power = newNode.clone();
				}
				// Reassigning base or power changed only local variables, so the "^" node's
				// arguments are cleared and added again, keeping the base at index 0 and the
				// exponent at 1.
				pair.nodeVal.clearFunctionArguments();
				pair.nodeVal.addFunctionArgument(base);
				pair.nodeVal.addFunctionArgument(power);
				result.add(pair);
			} else if (pair.nodeVal.type.equals(Element.ElementType.FUNCTION)) {
				// if it's a function of parameters then replace inside as well
				ArrayList<Expression> argExpressions = pair.nodeVal.getArgExpressions();
				for (Expression exp : argExpressions) {
					exp.replaceIdentifier(identName, newNode);						
				}
				result.add(pair);
			} else if (pair.nodeVal.type.equals(Element.ElementType.EXPRESSION)) {
				// if it's a inside expression then replace inside as well
				pair.nodeVal.expression.replaceIdentifier(identName, newNode);
				result.add(pair);
			} else {
				result.add(pair);
			}
		}
		elements = new ArrayList<Tnode>();
		addElementsFromArray(result);
		removeStarNodeInFront();
	}
	
	/**
	 * Replace function name with specified node 
	 * @param funcName Name of the function to replace such as "fname" 
	 * @param newNode New node to replace with 
	 */
	public void replaceFunction(String funcName, Tnode newNode) {
		// get through elements and replace everywhere where it's used
		ArrayList<PairNodes> result = new ArrayList<PairNodes>();
		// Only top-level, non-power function factors named funcName are replaced, each by its own
		// clone of newNode; calls nested inside arguments are not searched.
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		for (int k = 0; k < pairs.size(); ++k) {
			PairNodes pair = pairs.get(k);
			// replace function or keep other cases
			if (!pair.nodeVal.isPowerNode() && pair.nodeVal.type.equals(Element.ElementType.FUNCTION)
					&& pair.nodeVal.identifier.equals(funcName)) {
				pair.nodeVal = newNode.clone();
				result.add(pair);
			} else {
				result.add(pair);				
			}
		}
		elements = new ArrayList<Tnode>();
		addElementsFromArray(result);
		removeStarNodeInFront();
	}
	
	/**
	 * True as soon as any value node reports the identifier.
	 */
	public boolean containsIdentifier(String identifierName) {
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		for (PairNodes pair : pairs) {
			if (pair.nodeVal.containsIdentifier(identifierName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both dependence checks return the same answer as containsIdentifier.
	 */
	public boolean hasImplicitDependence(String identifierName) {
		return containsIdentifier(identifierName);
	}
	
	public boolean hasExplicitDependence(String identifierName) {
		return containsIdentifier(identifierName);
	}	
	
	/**
	 * Collects factors that contain the identifier inside something: non-power functions with it
	 * in an argument, added once per such argument, and power nodes with it in base or exponent. A
	 * bare identifier factor is not included.
	 */
	public ArrayList<PairNodes> getImplicitDependenceNodes(String identifierName) {
		ArrayList<PairNodes> result = new ArrayList<PairNodes>();
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		for (PairNodes pair : pairs) {
			if (pair.nodeVal.type.equals(Element.ElementType.FUNCTION) && !pair.nodeVal.identifier.equals("^")) {
				ArrayList<Expression> arguments = pair.nodeVal.getArgExpressions();
				for (Expression exp : arguments) {
					if (exp.containsIdentifier(identifierName)) {
						result.add(pair);			
					}				
				}
			} else if (pair.nodeVal.isPowerNode()){
				Tnode base = pair.nodeVal.getBaseOfPowerNode();
				Tnode power = pair.nodeVal.getPowerOfPowerNode();
				if (base.containsIdentifier(identifierName) || power.containsIdentifier(identifierName)) {
					result.add(pair);			
				}								
			}
		}
		return result;
	}	
	
	/*
	 * Factor every base of every power node of the term so que*4-a*4 -> -4(-que+a)
	 */
	public void factorBaseOfPowerNodes(String identifierName) throws AnalyticCalcException {
		// For each power whose base is an expression, factors the identifier out with
		// factorExplicit, multiplies the identifier back in front and stores the product as the
		// new base. Open brackets are switched off for the multiplication and the saved flag
		// restored.
		ArrayList<PairNodes> result = new ArrayList<PairNodes>();
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
			
		for (PairNodes pair : pairs) {
			if (pair.nodeVal.isPowerNode()) {
				Tnode base = pair.nodeVal.getBaseOfPowerNode();
			// get the base of power node and factor base if it is an expression, so que*4 + a*4 -> -4*(-que+a)
				if (base.type.equals(Element.ElementType.EXPRESSION)) {
					Expression expression = base.expression.factorExplicit(identifierName);
				    // also multiply by q that has disappeared by factoring
					Expression identExp = calc.generateExpression(identifierName);
					boolean openBracketsSaved = AnalyticCalc.getOpenBrackets();
					AnalyticCalc.setOpenBrackets(false);
					expression = identExp.multiply(expression);
					AnalyticCalc.setOpenBrackets(openBracketsSaved);
					base.setExpression(expression);
				} 
				result.add(pair);
			} else {
				result.add(pair);
			}			
		}
		elements = new ArrayList<Tnode>();
		addElementsFromArray(result);
		removeStarNodeInFront();

	}

	/**
	 * Removes every factor whose value is this exact node object. A term left empty becomes 1.0,
	 * and one left starting with a division gets 1 in front, so removing a from a/b gives 1/b.
	 */
	public void removeNode(Tnode nodeToRemove) {
		// get through elements and remove everywhere where it's used
		ArrayList<PairNodes> result = new ArrayList<PairNodes>();
		ArrayList<PairNodes> pairs = makePairNodesArray(elements);
		for (PairNodes pair : pairs) {
			if (pair.nodeVal != nodeToRemove) {
				result.add(pair); // skip pair of nodes that contains required node to remove
			}
		}
		if (result.size() == 0) {
			Tnode star = new Tnode(Element.ElementType.OPERATION, "*"); 
			Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
			PairNodes pair = new PairNodes(star, one);
			result.add(pair);
		} else {
			// check that the first node of the term is not division
			PairNodes pair = result.get(0);
			if (pair.nodeOper.identifier.equals("/")) {
				ArrayList<PairNodes> temp = new ArrayList<PairNodes>();
				Tnode star = new Tnode(Element.ElementType.OPERATION, "*"); 
				Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
				pair = new PairNodes(star, one);
				temp.add(pair);
				temp.addAll(result);
				result = new ArrayList<PairNodes>();
				result.addAll(temp);
			}
		}
		elements = new ArrayList<Tnode>();
		addElementsFromArray(result);
		removeStarNodeInFront();
	}

	
	/**
	 * @param node Node to find in the term 
	 * @return Index of path element in elements array, -1 if nothing 
	 */
	public int findNodePosition(Tnode node) {
		// The returned index counts operation nodes too, so it fits getElement, replace and insert
		// rather than getFactor.
		for (int k = 0; k < elements.size(); ++k) {
			Tnode curnode = elements.get(k);
			if (curnode == node) { // compare by reference
				return k;
			}
		}
		return -1;
	}
	
	public static Term makeTerm(Tnode node) {
		return new Term(node);
	}
	
	/**
	 * Demonstration run: the exp variables are reassigned several times, and only the value right
	 * before each generateTerm call is parsed.
	 */
	public static void main(String[] args) throws AnalyticCalcException {
		AnalyticCalc calc = new AnalyticCalc();
		String exp = "";
		exp = "x * y * x^2 /y";
		exp = "-1/(a + b)";
		exp = "-(cos(3.14159256))";
		exp = "x*y/x";

		exp = "(2)^2";

		exp = "-a*b/c";
		exp = "(-1*22*(-1*1)/8)/d";
		Term newTerm = calc.generateTerm(exp);
		
		String exp2 = "-c*a";
		exp2 = "-3";
		Term secondTerm = calc.generateTerm(exp2);
		newTerm.getCombinedConstNom();
		newTerm.getCombinedConstDenom();

		
		// Only the last Ratio is passed to simplifyDivision, and the results of several calls
		// below are not kept.
		Ratio ratio = new Ratio(3.0, 2.0);
		ratio = new Ratio(4.0, 12.0);
		ratio = new Ratio(12.0, 4.0);
		ratio = new Ratio(7797.0, 4761.0);
		calc.simplifyDivision(ratio); 
		
		newTerm.multiplyTerms(secondTerm);
		
		exp = "5 * (x + 1) * 2 * y * (x + 1)^2 / y";	
		exp = "5 * (y) / y";
		exp = "5 * (f(x)) / f(x)";
		newTerm = calc.generateTerm(exp);
		newTerm.cancelTermNodes();
				
		  exp = "3 / (3 - 2*b)";
		  newTerm = calc.generateTerm(exp);
		   
		exp = "c / 3 * 5";
		exp = "3 / c * 2";
		Term term = calc.generateTerm(exp);
		
		// 3 / c * 2 becomes 6/c: the numbers 3 and 2 fold into 6 and c keeps its division.
		term.combineAllNumbersInOne();
		System.out.println(term.toString());
		  
		exp = "d";
		Term term1 = calc.generateTerm(exp); 
		exp = "a*d"; 
		Term term2 = calc.generateTerm(exp);
      
	    // d against a*d gives false: after d matches d, the other term still holds the extra
	    // factor a.
	    boolean equal = term1.equal(term2);
	    System.out.println(equal);
	}

}
