/*
 * Computes symbolic derivatives of parsed expression trees with respect to a named variable. The
 * public getDerivative overloads recurse downward. An Expression is split into terms, a Term into
 * numerator and denominator factors combined by the product and quotient rules, and a Tnode into
 * identifiers, constants, nested expressions, powers and function calls. Derivatives of known
 * functions are found by reflection in the inner calculator, whose methods call back into
 * getDerivative for the chain rule. Several steps print partial results as text and reparse them
 * through AnalyticCalc, so the output is a freshly parsed Expression rather than the hand-built
 * tree.
 */
package mathlib.algebra;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import mathlib.calculator.AnalyticCalc;
import mathlib.javaccTree.Expression;
import mathlib.javaccTree.Tnode;

/**
 * Holds no state beyond the reflection target below, so one instance can serve repeated derivative
 * calls.
 */
public class Derivative {

    /**
     * Chain-rule table. Each method is named exactly as the function it differentiates, takes that
     * function's argument expression and the variable name, and returns the argument's derivative
     * combined with the outer derivative as a single Term. Being a non-static inner class lets
     * each method recurse through the enclosing getDerivative.
     */
    private class FunctionDerivativeCalculator {
        /**
         * d/dx sin(g) = g' * cos(g); g' is wrapped as one EXPRESSION node so that a multi-term
         * derivative stays grouped as a single factor.
         */
        public Term sin(Expression arg, String x) throws AnalyticCalcException {
            Expression argDeriv = getDerivative(arg, x);
            Tnode nodeExp = new Tnode(Element.ElementType.EXPRESSION, argDeriv);

            Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
            Tnode cos = new Tnode(Element.ElementType.FUNCTION, "cos");
            cos.addArgExpression(arg);
            Term term = new Term(nodeExp);
            term.setOperation(Term.Operation.PLUS);
            term.addElement(star);
            term.addElement(cos);
            return term;
        }

        /**
         * d/dx cos(g) = g' * -1.0 * sin(g); the negation is a literal -1.0 factor rather than a
         * MINUS sign on the term.
         */
        public Term cos(Expression arg, String x) throws AnalyticCalcException {
            Expression argDeriv = getDerivative(arg, x);
            Tnode nodeExp = new Tnode(Element.ElementType.EXPRESSION, argDeriv);
            Tnode minOne = new Tnode(Element.ElementType.DOUBLE, -1.0);
            Tnode sin = new Tnode(Element.ElementType.FUNCTION, "sin");
            sin.addArgExpression(arg);

            Term term = new Term(nodeExp);
            term.setOperation(Term.Operation.PLUS);
            Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
            term.addElement(star);
            term.addElement(minOne);
            // A fresh star node is created for the second multiplication instead of adding the
            // same node object twice.
            star = new Tnode(Element.ElementType.OPERATION, "*");
            term.addElement(star);
            term.addElement(sin);
            return term;
        }

        /**
         * d/dx tan(g) = g' / cos(g)^2, where the power is a FUNCTION node named "^" whose two
         * arguments are the base and the exponent.
         */
        public Term tan(Expression arg, String x) throws AnalyticCalcException {
            Expression argDeriv = getDerivative(arg, x);
            Tnode nodeExp = new Tnode(Element.ElementType.EXPRESSION, argDeriv);

            Tnode cos = new Tnode(Element.ElementType.FUNCTION, "cos");
            cos.addArgExpression(arg);
            Tnode two = new Tnode(Element.ElementType.DOUBLE, 2.0);
            Tnode cosSqr = new Tnode(Element.ElementType.FUNCTION, "^");
            cosSqr.addFunctionArgument(cos);
            cosSqr.addFunctionArgument(two);

            Term term = new Term(nodeExp);
            term.setOperation(Term.Operation.PLUS);
            Tnode div = new Tnode(Element.ElementType.OPERATION, "/");
            term.addElement(div);
            term.addElement(cosSqr);

            return term;
        }

        /**
         * d/dx acos(g) = g' * -1.0 / (1 - g^2)^0.5. The square root is written as a power of 0.5
         * on an EXPRESSION node holding the terms 1 and g^2, the latter marked MINUS.
         */
        public Term acos(Expression arg, String x) throws AnalyticCalcException {
            Expression argDeriv = getDerivative(arg, x);
            Tnode argPrim = new Tnode(Element.ElementType.EXPRESSION, argDeriv);
            Tnode argNode = new Tnode(Element.ElementType.EXPRESSION, arg);
            Tnode two = new Tnode(Element.ElementType.DOUBLE, 2.0);
            Tnode nodeExpSqr = new Tnode(Element.ElementType.FUNCTION, "^");
            nodeExpSqr.addFunctionArgument(argNode);
            nodeExpSqr.addFunctionArgument(two);

            Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
            Tnode half = new Tnode(Element.ElementType.DOUBLE, 0.5);
            Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
            Tnode div = new Tnode(Element.ElementType.OPERATION, "/");
            Term termOne = new Term(one);
            Term termXSqr = new Term(nodeExpSqr);
            termXSqr.setOperation(Term.Operation.MINUS);
            Expression expRoot = new Expression();
            expRoot.addTerm(termOne);
            expRoot.addTerm(termXSqr);
            Tnode nodeRoot = new Tnode(Element.ElementType.EXPRESSION, expRoot);
            Tnode nodePower = new Tnode(Element.ElementType.FUNCTION, "^");
            nodePower.addFunctionArgument(nodeRoot);
            nodePower.addFunctionArgument(half);

            Term acosPrim = new Term(argPrim);
            acosPrim.addElement(star);
            Tnode minusOne = new Tnode(Element.ElementType.DOUBLE, -1.0);
            acosPrim.addElement(minusOne);
            acosPrim.addElement(div);
            acosPrim.addElement(nodePower);

            return acosPrim;
        }

        /**
         * d/dx asin(g) = g' / (1 - g^2)^0.5, built the same way as acos but without the -1.0
         * factor.
         */
        public Term asin(Expression arg, String x) throws AnalyticCalcException {
            Expression argDeriv = getDerivative(arg, x);
            Tnode argPrim = new Tnode(Element.ElementType.EXPRESSION, argDeriv);
            Tnode argNode = new Tnode(Element.ElementType.EXPRESSION, arg);
            Tnode two = new Tnode(Element.ElementType.DOUBLE, 2.0);
            Tnode nodeExpSqr = new Tnode(Element.ElementType.FUNCTION, "^");
            nodeExpSqr.addFunctionArgument(argNode);
            nodeExpSqr.addFunctionArgument(two);

            Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
            Tnode half = new Tnode(Element.ElementType.DOUBLE, 0.5);
            Tnode div = new Tnode(Element.ElementType.OPERATION, "/");
            Term termOne = new Term(one);
            Term termXSqr = new Term(nodeExpSqr);
            termXSqr.setOperation(Term.Operation.MINUS);
            Expression expRoot = new Expression();
            expRoot.addTerm(termOne);
            expRoot.addTerm(termXSqr);
            Tnode nodeRoot = new Tnode(Element.ElementType.EXPRESSION, expRoot);
            Tnode nodePower = new Tnode(Element.ElementType.FUNCTION, "^");
            nodePower.addFunctionArgument(nodeRoot);
            nodePower.addFunctionArgument(half);

            Term asinPrim = new Term(argPrim);
            asinPrim.addElement(div);
            asinPrim.addElement(nodePower);

            return asinPrim;
        }

        /**
         * Divides g' by an EXPRESSION node built from the terms 1 and g^2. The g^2 term keeps the
         * sign a new Term starts with, and the node is used directly as the divisor with no power
         * applied.
         */
        public Term atan(Expression arg, String x) throws AnalyticCalcException {
            Expression argDeriv = getDerivative(arg, x);
            Tnode argPrim = new Tnode(Element.ElementType.EXPRESSION, argDeriv);
            Tnode argNode = new Tnode(Element.ElementType.EXPRESSION, arg);
            Tnode two = new Tnode(Element.ElementType.DOUBLE, 2.0);
            Tnode nodeExpSqr = new Tnode(Element.ElementType.FUNCTION, "^");
            nodeExpSqr.addFunctionArgument(argNode);
            nodeExpSqr.addFunctionArgument(two);

            Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
            Tnode half = new Tnode(Element.ElementType.DOUBLE, 0.5);
            Tnode div = new Tnode(Element.ElementType.OPERATION, "/");
            Term termOne = new Term(one);
            Term termXSqr = new Term(nodeExpSqr);
            Expression expRoot = new Expression();
            expRoot.addTerm(termOne);
            expRoot.addTerm(termXSqr);
            Tnode nodeRoot = new Tnode(Element.ElementType.EXPRESSION, expRoot);

            Term asinPrim = new Term(argPrim);
            asinPrim.addElement(div);
            asinPrim.addElement(nodeRoot);

            return asinPrim;
        }

        /**
         * d/dx cosh(g) = g' * sinh(g).
         */
        public Term cosh(Expression arg, String x) throws AnalyticCalcException {
            Expression argDeriv = getDerivative(arg, x);
            Tnode argPrim = new Tnode(Element.ElementType.EXPRESSION, argDeriv);
            Tnode argNode = new Tnode(Element.ElementType.EXPRESSION, arg);

            Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
            Tnode sinhNode = new Tnode(Element.ElementType.FUNCTION, "sinh");
            sinhNode.addArgExpression(arg);

            Term coshPrim = new Term(argPrim);
            coshPrim.addElement(star);
            coshPrim.addElement(sinhNode);
            return coshPrim;
        }

        /**
         * d/dx sinh(g) = g' * cosh(g).
         */
        public Term sinh(Expression arg, String x) throws AnalyticCalcException {
            Expression argDeriv = getDerivative(arg, x);
            Tnode argPrim = new Tnode(Element.ElementType.EXPRESSION, argDeriv);
            Tnode argNode = new Tnode(Element.ElementType.EXPRESSION, arg);

            Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
            Tnode sinhNode = new Tnode(Element.ElementType.FUNCTION, "cosh");
            sinhNode.addArgExpression(arg);

            Term sinhPrim = new Term(argPrim);
            sinhPrim.addElement(star);
            sinhPrim.addElement(sinhNode);
            return sinhPrim;
        }

        /**
         * d/dx tanh(g) = g' / cosh(g)^2, using the same "^" node layout as tan.
         */
        public Term tanh(Expression arg, String x) throws AnalyticCalcException {
            Expression argDeriv = getDerivative(arg, x);
            Tnode argPrim = new Tnode(Element.ElementType.EXPRESSION, argDeriv);
            Tnode div = new Tnode(Element.ElementType.OPERATION, "/");
            Tnode two = new Tnode(Element.ElementType.DOUBLE, 2.0);

            Tnode coshNode = new Tnode(Element.ElementType.FUNCTION, "cosh");
            coshNode.addArgExpression(arg);

            Tnode coshSqr = new Tnode(Element.ElementType.FUNCTION, "^");
            coshSqr.addFunctionArgument(coshNode);
            coshSqr.addFunctionArgument(two);

            Term tanhPrim = new Term(argPrim);
            tanhPrim.addElement(div);
            tanhPrim.addElement(coshSqr);

            return tanhPrim;
        }

        /**
         * d/dx log10(g) = g' * log10(e) / g, because log10(g) = ln(g) / ln(10) and log10(e) = 1 /
         * ln(10), about 0.4343, stored here as a numeric constant.
         */
        public Term log10(Expression arg, String x) throws AnalyticCalcException {
            Expression argDeriv = getDerivative(arg, x);
            Tnode argPrim = new Tnode(Element.ElementType.EXPRESSION, argDeriv);
            Tnode argNode = new Tnode(Element.ElementType.EXPRESSION, arg);
            Tnode log10E = new Tnode(Element.ElementType.DOUBLE, Math.log10(Math.E));

            Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
            Tnode div = new Tnode(Element.ElementType.OPERATION, "/");

            Term log10Prim = new Term(argPrim);
            log10Prim.addElement(star);
            log10Prim.addElement(log10E);
            log10Prim.addElement(div);
            log10Prim.addElement(argNode);

            return log10Prim;
        }

        /**
         * Natural logarithm, matching the power rule below that uses log(u) for ln(u): d/dx log(g)
         * = g' / g.
         */
        public Term log(Expression arg, String x) throws AnalyticCalcException {
            Expression argDeriv = getDerivative(arg, x);
            Tnode argPrim = new Tnode(Element.ElementType.EXPRESSION, argDeriv);
            Tnode argNode = new Tnode(Element.ElementType.EXPRESSION, arg);

            Tnode div = new Tnode(Element.ElementType.OPERATION, "/");

            Term logTerm = new Term(argPrim);
            logTerm.addElement(div);
            logTerm.addElement(argNode);
            return logTerm;
        }

        /**
         * d/dx exp(g) = g' * exp(g), with a new exp node on the same argument.
         */
        public Term exp(Expression arg, String x) throws AnalyticCalcException {
            Expression argDeriv = getDerivative(arg, x);
            Tnode argPrim = new Tnode(Element.ElementType.EXPRESSION, argDeriv);

            Tnode coshNode = new Tnode(Element.ElementType.FUNCTION, "exp");
            coshNode.addArgExpression(arg);

            Tnode star = new Tnode(Element.ElementType.OPERATION, "*");

            Term expTerm = new Term(argPrim);
            expTerm.addElement(star);
            expTerm.addElement(coshNode);
            return expTerm;
        }

    }

    /**
     * Receiver for the reflective invoke in the FUNCTION branch. It is bound to this Derivative,
     * so the helper's recursive calls run on the same instance.
     */
    FunctionDerivativeCalculator functionDerivativeCalculator = new FunctionDerivativeCalculator();

    public Derivative() {

    }

    /**
     * calculate derivative of an expression, based on the variable (d expression /
     * d variable) and rearranges representation of the derivative to get better
     * readability
     * 
     * @param expression
     * @param x          name of the variable
     * @return
     * @throws AnalyticCalcException
     */
    public Expression getDerivative(Expression expression, String x) throws AnalyticCalcException {
        // Sum rule: each term is differentiated on its own, and the Term overload applies that
        // term's sign. The results are then accumulated with Expression.add.
        ArrayList<Term> terms = expression.getExpressionTerms();
        Expression sum = new Expression();
        for (Term term : terms) {
            Expression derivExpr = getDerivative(term, x);
            sum = sum.add(derivExpr);
        }
        // The sum is tidied, printed with toString and reparsed by AnalyticCalc, so the caller
        // receives a tree produced by the parser rather than the hand-assembled nodes.
        sum.beautifyExpressionsInNodes(false);
        AnalyticCalc calc = new AnalyticCalc();
        sum = calc.evaluateToNodes(sum.toString());

        return sum;
    }

    /**
     * calculates and return the derivative of a term, based on the variable
     * (d term / d variable)
     * 
     * @param term             term
     * @param x                the name of variable
     * @return
     * @throws AnalyticCalcException
     */
    public Expression getDerivative(Term term, String x) throws AnalyticCalcException {
        // Splits the term into its numerator factors and the product of its denominators. A null
        // denomTerm means the term has no division and selects the plain product rule. If the
        // numerator is null, neither branch runs and the method returns null.
        Term nomTerm = term.getNominatorAsTerm();
        Term denomTerm = term.getDenominatorsAsProduct();
        if (nomTerm != null && denomTerm == null) {
            Expression sum = new Expression();
            // Each pair carries a factor node in nodeVal together with its operator. Only nodeVal
            // is used here, so the factors are rejoined with "*".
            ArrayList<Term.PairNodes> all = nomTerm.makePairNodesArray(nomTerm.getElements());
            // Product rule: pass k replaces the k-th factor by its derivative and copies the
            // others, so a*b*c yields a'*b*c + a*b'*c + a*b*c'.
            for (int k = 0; k < all.size(); k++) {
                Term newTerm = new Term();
                for (int n = 0; n < all.size(); n++) {
                    Term.PairNodes pair = all.get(n);
                    if (n == k) {
                        // When the differentiated factor comes first, its derivative Term starts
                        // the product. Later it is combined through multiplyTerms instead of being
                        // appended as a bare node.
                        if (newTerm.isEmpty()) {
                            newTerm = getDerivative(pair.nodeVal, x);
                        } else {
                            Term derivTerm = getDerivative(pair.nodeVal, x);
                            newTerm = newTerm.multiplyTerms(derivTerm);
                        }
                    } else {
                        if (newTerm.isEmpty()) {
                            newTerm.addElement(pair.nodeVal);
                        } else {
                            newTerm.addOperation("*");
                            newTerm.addElement(pair.nodeVal);
                        }
                    }
                }
                // Every product term takes the original term's sign, so a subtracted term stays
                // subtracted after differentiation.
                newTerm.setOperation(term.getOperation());
                sum.addTerm(newTerm);
            }
            return sum;
        } else if (nomTerm != null && denomTerm != null) {
            // Quotient case: numerator and denominator factors are paired by index, and the term
            // is treated as the product of the quotients u_n / v_n.
            ArrayList<Term.PairNodes> allNom = nomTerm.makePairNodesArray(nomTerm.getElements());
            ArrayList<Term.PairNodes> allDenom = denomTerm.makePairNodesArray(denomTerm.getElements());
            int nomSize = allNom.size();
            int denomSize = allDenom.size();
            // The shorter list is padded with 1.0 factors up to the longer length. For example,
            // (a*b)/c gives the pairs (a, c) and (b, 1.0), that is, the product (a/c) * (b/1.0).
            int bigger = nomSize > denomSize ? nomSize : denomSize;
            Expression sum = new Expression();
            // Product rule over the quotients: pass k differentiates quotient k with
            // getDerivUdevideV and keeps the others as plain u/v. For the example, pass 0 gives
            // (a/c)' * (b/1.0) and pass 1 gives (a/c) * (b/1.0)'.
            for (int k = 0; k < bigger; k++) {
                Expression expMulti = new Expression();
                for (int n = 0; n < bigger; n++) {
                    Term.PairNodes nomPair = null;
                    if (n < nomSize) {
                        nomPair = allNom.get(n);
                    } else {
                        Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
                        Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
                        nomPair = Term.makePairNodes(star, one);
                    }
                    Term.PairNodes denomPair = null;
                    if (n < denomSize) {
                        denomPair = allDenom.get(n);
                    } else {
                        Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
                        Tnode one = new Tnode(Element.ElementType.DOUBLE, 1.0);
                        denomPair = Term.makePairNodes(star, one);
                    }
                    Tnode u = nomPair.nodeVal;
                    Tnode v = denomPair.nodeVal;
                    if (n == k) {
                        if (expMulti.isEmpty()) {
                            expMulti = getDerivUdevideV(u, v, x);
                        } else {
                            Expression expUdevVPrim = getDerivUdevideV(u, v, x);
                            expMulti = expMulti.multiply(expUdevVPrim);
                        }
                    } else {
                        if (expMulti.isEmpty()) {
                            expMulti = makeExpUdevV(u, v, x);
                        } else {
                            Expression expUdevV = makeExpUdevV(u, v, x);
                            expMulti = expMulti.multiply(expUdevV);
                        }
                    }
                }
                sum = sum.add(expMulti);
            }
            // The whole sum is wrapped as one EXPRESSION node so the original sign applies to all
            // of it rather than only to its first term.
            Term signedTerm = new Term(new Tnode(Element.ElementType.EXPRESSION, sum));
            signedTerm.setOperation(term.getOperation());
            Expression signedSum = new Expression();
            signedSum.addTerm(signedTerm);
            return signedSum;
        }
        return null;
    }

    /**
     * get derivative to a Tnode and return the derivative as Term. This method can
     * be used recursively
     * 
     * @param node
     * @param x:    name of variable
     * @return derivative
     * @throws AnalyticCalcException
     */
    public Term getDerivative(Tnode node, String x) throws AnalyticCalcException {
        // Plain identifier: 1.0 for the differentiation variable and 0.0 for any other name, so
        // other identifiers are treated as constants.
        if (node.type.equals(Element.ElementType.IDENTIFIER)) {
            Double number = 0.0;
            if (node.identifier.equals(x)) {
                number = 1.0;
            }
            Tnode derivNode = new Tnode(Element.ElementType.DOUBLE, number);
            Term derivTerm = new Term(derivNode);
            return derivTerm;
        } else if (node.hasNumericalValue()) {
            Tnode derivNode = new Tnode(Element.ElementType.DOUBLE, 0.0);
            Term derivTerm = new Term(derivNode);
            return derivTerm;
        } else if (node.type.equals(Element.ElementType.EXPRESSION)) {
            // Nested expressions recurse through the Expression overload only if they contain x.
            // Otherwise the derivative is the constant 0.0 with no further work.
            if (node.isDependingOnVariable(x)) {
                Expression derivExp = getDerivative(node.expression, x);
                Tnode derivNode = new Tnode(Element.ElementType.EXPRESSION, derivExp);
                Term derivTerm = new Term(derivNode);
                return derivTerm;
            } else {
                Tnode derivNode = new Tnode(Element.ElementType.DOUBLE, 0.0);
                Term derivTerm = new Term(derivNode);
                return derivTerm;
            }
        }
        // Power nodes reach this check only when the node is not an identifier, a numeric node or
        // an EXPRESSION, since those branches return earlier.
        if (node.isPowerNode()) {
            Tnode u = node.getBaseOfPowerNode();
            Tnode v = node.getPowerOfPowerNode(); // u ^ v
            // Base free of x and exponent depending on x: d(u^v) = u^v * log(u) * v'. For example,
            // 2^(3*x) gives 2^(3*x) * log(2) * 3 once v' is evaluated.
            if (u.isDependingOnVariable(x) == false && v.isDependingOnVariable(x) == true) {
                /**
                 * if u is independent of x then the derivative is easy: dv/dx*ln(u)*node
                 */
                Tnode nodeOrig = node.clone(); // this part of the derivative is always the same => u ^ v
                Tnode nodeLog = new Tnode(Element.ElementType.FUNCTION, "log");
                Expression argExpression = new Expression();
                Term argTerm = new Term();
                argTerm.addElement(u);
                argExpression.addTerm(argTerm);
                nodeLog.addArgExpression(argExpression);
                Term derivTerm = new Term();
                derivTerm.addElement(nodeOrig);
                Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
                derivTerm.addElement(star);
                derivTerm.addElement(nodeLog);
                Term vPrim = getDerivative(v, x);
                derivTerm = derivTerm.multiplyTerms(vPrim);
                return derivTerm;
            }
            // General case: d(u^v) = v * u^(v - 1) * u' + u^v * v' * log(u), applied even when v
            // is constant. For x^3 this gives 3 * x^(3 - 1.0) * 1.0, plus a term multiplied by the
            // zero v'.
            Term uPrim = getDerivative(u, x);

            Tnode uvminus1 = new Tnode(Element.ElementType.FUNCTION, "^");
            uvminus1.addFunctionArgument(u);
            // The exponent v - 1 is built as text from v's printed form and parsed by the
            // Expression constructor, so it depends on v's toString producing parseable input.
            String vminus1 = v.toString() + " - 1.0";
            Expression expression = new Expression(vminus1);
            Tnode vminus1Node = new Tnode(Element.ElementType.EXPRESSION, expression);
            uvminus1.addFunctionArgument(vminus1Node);

            Term term1 = new Term();
            term1.setOperation(Term.Operation.PLUS);
            term1.addElement(v);
            Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
            term1.addElement(star);
            term1.addElement(uvminus1);

            term1 = term1.multiplyTerms(uPrim);

            Term vPrim = getDerivative(v, x);
            String logU = "log(" + u.toString() + ")";
            expression = new Expression(logU);
            Tnode logUNode = new Tnode(Element.ElementType.EXPRESSION, expression);
            Term term2 = new Term();
            term2.setOperation(Term.Operation.PLUS);
            // term2 reuses the original node itself rather than a clone.
            term2.addElement(node);
            term2 = term2.multiplyTerms(vPrim);
            star = new Tnode(Element.ElementType.OPERATION, "*");
            term2.addElement(star);
            term2.addElement(logUNode);

            expression = new Expression();
            expression.addTerm(term1);
            expression.addTerm(term2);
            // Both terms go into one EXPRESSION node so the caller receives a single Term.
            Tnode combinedNode = new Tnode(Element.ElementType.EXPRESSION, expression);
            Term derivTerm = new Term(combinedNode);
            return derivTerm;

        } else if (node.type.equals(Element.ElementType.FUNCTION)) {
            String funcName = node.identifier;
            // A known function whose argument contains x is dispatched by reflection. A known
            // function whose argument is free of x differentiates to 0.0.
            if (node.isKnownFunction(funcName)) {
                Expression funcArgument = node.getArgExpression(0);
                if (funcArgument.isDependingOnVariable(x)) {
                    /**
                     * in order to find function inside the FunctionDerivativeCalculator class we
                     * must define the parameters types. all methods in FunctionDerivativeCalculator
                     * class have the same parameters (Expression, String) , and return value Term
                     */
                    Class c = FunctionDerivativeCalculator.class;
                    Class[] paramTypes = { Expression.class, String.class };
                    try {
                        // Looks up the helper method whose name equals the function name. A known
                        // function without such a method raises NoSuchMethodException, which is
                        // reported as an AnalyticCalcException naming the function.
                        Method method = c.getDeclaredMethod(funcName, paramTypes);
                        try {
                            return (Term) method.invoke(functionDerivativeCalculator, funcArgument, x);
                        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                            // InvocationTargetException wraps the helper's own exception, so the
                            // cause's message is forwarded instead of the reflective wrapper's
                            // message.
                            Throwable cause = e.getCause() != null ? e.getCause() : e;
                            throw new AnalyticCalcException(cause.getMessage());
                        }
                    } catch (NoSuchMethodException | SecurityException e) {
                        throw new AnalyticCalcException("Cannot find the derivative of " + funcName);
                    }
                } else {
                    Tnode derivNode = new Tnode(Element.ElementType.DOUBLE, 0.0);
                    Term derivTerm = new Term(derivNode);
                    return derivTerm;
                }
            } else {
                // Unknown function f(g): the chain rule is kept symbolic as f'(g) * g', where f'
                // is the name with an apostrophe appended. Only the first argument is
                // differentiated.
                Expression expArg = node.getArgExpression(0);
                Expression expArgDeriv = getDerivative(expArg, x);
                Tnode ArgDerivNode = new Tnode(Element.ElementType.EXPRESSION, expArgDeriv);
                // Cloning leaves the caller's node and its identifier unchanged when the
                // apostrophe is added.
                Tnode fPrimNode = node.clone();
                fPrimNode.identifier = fPrimNode.identifier + "'";
                Term derivTerm = new Term(fPrimNode);
                Tnode star = new Tnode(Element.ElementType.OPERATION, "*");
                derivTerm.addElement(star);
                derivTerm.addElement(ArgDerivNode);
                return derivTerm;
            }
        }

        // Any node type not handled above yields null.
        return null;
    }

    /**
     * create the derivative of u/v by the formula:
     * dU/dx/v-(dv/dx)*(u)/v^2 = (v*dU/dx-dv/dx*u)/v^2
     * 
     * @param u
     * @param v
     * @return
     */
    private Expression getDerivUdevideV(Tnode u, Tnode v, String x) throws AnalyticCalcException {
        // The quotient rule is assembled as text, ((u' * v) - (u * v')) / ((v) * (v)), and then
        // parsed by AnalyticCalc into nodes. For u = x and v = 2.0 its value is (1*2 - x*0) /
        // (2*2) = 0.5.
        Term uPrimTerm = getDerivative(u, x);

        Term vTerm = new Term(v);
        Term uTerm = new Term(u);

        Term vPrimTerm = getDerivative(v, x);

        Term multiLeft = uPrimTerm.multiplyTerms(vTerm);
        Term multiRight = uTerm.multiplyTerms(vPrimTerm);
        String vTimesV = "((" + multiLeft.toString() + ") - (" + multiRight.toString() + ")) / ((" + v.toString()
                + ") * (" + v.toString() + "))";
        AnalyticCalc calc = new AnalyticCalc();
        Expression expression = calc.evaluateToNodes(vTimesV);
        return expression;
    }

    /**
     * Builds the undifferentiated quotient (u) / (v) as text and parses it, giving an Expression
     * that getDerivative(Term) can multiply with the other factors. The parentheses keep a
     * multi-term u or v grouped.
     */
    private Expression makeExpUdevV(Tnode u, Tnode v, String x) throws AnalyticCalcException {
        String UdevV = "(" + u.toString() + ") / (" + v.toString() + ")";
        AnalyticCalc calc = new AnalyticCalc();
        Expression expression = calc.evaluateToNodes(UdevV);
        return expression;
    }

}
