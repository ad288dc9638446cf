/*
 * Stand-in for the repository server's DQL processor: parses one statement and
 * runs it on the objects of an in-memory docbase (DfRepository). It knows
 * select (columns, *, distinct, UPPER/LOWER, a join of types with aliases,
 * any / not any on repeating attributes, in, is [not] null, is [not]
 * nullstring, (all), a scalar subquery, order by names or ordinals), create,
 * update and delete of objects (set a=v, set a[i]=v, append, link), and the
 * type statements create type, alter type (set, add, modify, drop) and drop
 * type. A select of repeating attributes alone, without r_object_id, gives one
 * row per value, as the repository server does.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DqlEngine {

	private DfSession mySession;

	private DfRepository myRepository;

	private String myText;

	private List myTokens;

	private int myPos;

	public DqlEngine(DfSession theSession) {
		mySession = theSession;
		myRepository = theSession.getRepository();
	}

	/** Runs one statement; gives its rows, each a map of column to values. */
	public List execute(String theDql) throws DfException {
		myText = theDql;
		myTokens = tokenize(theDql);
		myPos = 0;
		List theRows;
		if (isWord("select")) {
			theRows = runSelect(parseSelect());
		} else if (isWord("create") && isWord(1, "type")) {
			theRows = createType();
		} else if (isWord("create")) {
			theRows = createObject();
		} else if (isWord("update")) {
			theRows = updateObjects();
		} else if (isWord("delete")) {
			theRows = deleteObjects();
		} else if (isWord("alter")) {
			theRows = alterType();
		} else if (isWord("drop")) {
			next();
			expect("type");
			DfType theType = type(next());
			myRepository.dropType(theType);
			theRows = result("result", Boolean.TRUE);
		} else {
			throw error("unknown statement");
		}
		if (myPos < myTokens.size()) {
			throw error("unexpected " + peek());
		}
		return theRows;
	}

	// ------------------------------------------------------------ tokens

	private static List tokenize(String theText) throws DfException {
		List theTokens = new ArrayList();
		int i = 0;
		while (i < theText.length()) {
			char c = theText.charAt(i);
			if (Character.isWhitespace(c) || c == ';') {
				i++;
			} else if (c == '\'') {
				StringBuffer theValue = new StringBuffer();
				i++;
				while (true) {
					if (i >= theText.length()) {
						throw new DfException("Unclosed quote in DQL: " + theText);
					}
					if (theText.charAt(i) == '\'') {
						if (i + 1 < theText.length() && theText.charAt(i + 1) == '\'') {
							theValue.append('\'');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					theValue.append(theText.charAt(i++));
				}
				theTokens.add(new String[] { theValue.toString() });
			} else if (c == '"') {
				int theEnd = theText.indexOf('"', i + 1);
				if (theEnd < 0) {
					throw new DfException("Unclosed quote in DQL: " + theText);
				}
				theTokens.add(theText.substring(i + 1, theEnd).toLowerCase());
				i = theEnd + 1;
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
				int theStart = i;
				while (i < theText.length()
						&& (Character.isLetterOrDigit(theText.charAt(i))
								|| "_$.".indexOf(theText.charAt(i)) >= 0)) {
					i++;
				}
				theTokens.add(theText.substring(theStart, i));
			} else if ((c == '!' || c == '<' || c == '>') && i + 1 < theText.length()
					&& "=>".indexOf(theText.charAt(i + 1)) >= 0) {
				theTokens.add(theText.substring(i, i + 2));
				i += 2;
			} else if ("(),=<>*[]".indexOf(c) >= 0) {
				theTokens.add(String.valueOf(c));
				i++;
			} else {
				throw new DfException("Bad character '" + c + "' in DQL: " + theText);
			}
		}
		return theTokens;
	}

	private DfException error(String theMessage) {
		return new DfException("DQL syntax error (" + theMessage + ") in: " + myText);
	}

	private Object peek() {
		return myPos < myTokens.size() ? myTokens.get(myPos) : null;
	}

	private Object next() throws DfException {
		if (myPos >= myTokens.size()) {
			throw error("unexpected end");
		}
		return myTokens.get(myPos++);
	}

	private boolean isWord(String theWord) {
		return isWord(0, theWord);
	}

	private boolean isWord(int theAhead, String theWord) {
		Object theToken = myPos + theAhead < myTokens.size() ? myTokens.get(myPos + theAhead)
				: null;
		return theToken instanceof String && ((String) theToken).equalsIgnoreCase(theWord);
	}

	private boolean accept(String theWord) {
		if (isWord(theWord)) {
			myPos++;
			return true;
		}
		return false;
	}

	private void expect(String theWord) throws DfException {
		if (!accept(theWord)) {
			throw error("expected " + theWord + " but found " + show(peek()));
		}
	}

	private static String show(Object theToken) {
		return theToken instanceof String[] ? "'" + ((String[]) theToken)[0] + "'"
				: String.valueOf(theToken);
	}

	private String name() throws DfException {
		Object theToken = next();
		if (!(theToken instanceof String)) {
			throw error("expected a name but found " + show(theToken));
		}
		return ((String) theToken).toLowerCase();
	}

	private String literal() throws DfException {
		Object theToken = next();
		if (!(theToken instanceof String[])) {
			throw error("expected a quoted value but found " + show(theToken));
		}
		return ((String[]) theToken)[0];
	}

	private DfType type(Object theName) throws DfException {
		DfType theType = theName instanceof String ? myRepository.getType((String) theName)
				: null;
		if (theType == null) {
			throw new DfException("Type " + show(theName) + " does not exist: " + myText);
		}
		return theType;
	}

	// ------------------------------------------------------------ expressions

	/** A parsed condition or operand. */
	private static class Node {
		String myKind;

		Object myValue;

		Node myLeft;

		Node myRight;

		List myItems = new ArrayList();

		Node(String theKind, Object theValue) {
			myKind = theKind;
			myValue = theValue;
		}
	}

	private Node parseOr() throws DfException {
		return parseList("or");
	}

	/** Reads conditions joined by "or", or by "and" (which binds tighter). */
	private Node parseList(String theJoin) throws DfException {
		Node theNode = theJoin.equals("or") ? parseList("and") : parseNot();
		if (!isWord(theJoin)) {
			return theNode;
		}
		Node theList = new Node(theJoin, null);
		theList.myItems.add(theNode);
		while (accept(theJoin)) {
			theList.myItems.add(theJoin.equals("or") ? parseList("and") : parseNot());
		}
		return theList;
	}

	private Node parseNot() throws DfException {
		if (accept("not")) {
			Node theNode = new Node("not", null);
			theNode.myLeft = parseNot();
			return theNode;
		}
		if (accept("any")) {
			Node theNode = new Node("any", null);
			theNode.myLeft = parseNot();
			return theNode;
		}
		if ("(".equals(peek()) && !isWord(1, "select")) {
			next();
			Node theNode = parseOr();
			expect(")");
			return theNode;
		}
		return parsePredicate();
	}

	private Node parsePredicate() throws DfException {
		Node theLeft = parseOperand();
		if (accept("is")) {
			Node theNode = new Node("isnull", Boolean.valueOf(accept("not")));
			if (accept("nullstring")) {
				theNode.myKind = "isnullstring";
			} else {
				expect("null");
			}
			theNode.myLeft = theLeft;
			return theNode;
		}
		boolean isNot = accept("not");
		if (accept("in")) {
			Node theNode = new Node("in", Boolean.valueOf(isNot));
			theNode.myLeft = theLeft;
			expect("(");
			do {
				theNode.myItems.add(parseOperand());
			} while (accept(","));
			expect(")");
			return theNode;
		}
		if (accept("like")) {
			Node theNode = new Node("like", Boolean.valueOf(isNot));
			theNode.myLeft = theLeft;
			theNode.myRight = parseOperand();
			return theNode;
		}
		Object theOp = next();
		if (!(theOp instanceof String) || "= != <> < > <= >=".indexOf((String) theOp) < 0
				|| ((String) theOp).length() == 0) {
			throw error("expected a comparison but found " + show(theOp));
		}
		Node theNode = new Node("cmp", theOp);
		theNode.myLeft = theLeft;
		theNode.myRight = parseOperand();
		return theNode;
	}

	private Node parseOperand() throws DfException {
		Object theToken = next();
		if (theToken instanceof String[]) {
			return new Node("lit", ((String[]) theToken)[0]);
		}
		String theWord = (String) theToken;
		if (theWord.equals("(")) {
			if (!isWord("select")) {
				Node theList = new Node("list", null);
				do {
					theList.myItems.add(parseOperand());
				} while (accept(","));
				expect(")");
				return theList;
			}
			Node theNode = new Node("sub", parseSelect());
			expect(")");
			return theNode;
		}
		if (Character.isDigit(theWord.charAt(0))) {
			return new Node("lit", theWord.indexOf('.') >= 0 ? (Object) new Double(theWord)
					: (Object) new Integer(theWord));
		}
		if (theWord.equalsIgnoreCase("true") || theWord.equalsIgnoreCase("false")) {
			return new Node("lit", Boolean.valueOf(theWord.equalsIgnoreCase("true")));
		}
		if (theWord.equalsIgnoreCase("DM_SESSION_DD_LOCALE")) {
			return new Node("lit", DfRepository.DD_LOCALE);
		}
		if (theWord.equalsIgnoreCase("user")) {
			return new Node("lit", mySession.getUserName());
		}
		if ("(".equals(peek())) {
			next();
			if (theWord.equalsIgnoreCase("date")) {
				Object theArg = next();
				expect(")");
				return new Node("lit", theArg instanceof String[] ? new DfTime(
						((String[]) theArg)[0], "mm/dd/yyyy hh:mi:ss") : new DfTime());
			}
			// Any name followed by a bracket other than date becomes a one-argument function here.
			// So the repository server's folder and cabinet predicates, such as folder('/x',
			// descend), fail in this stub.
			Node theNode = new Node("func", theWord.toLowerCase());
			theNode.myLeft = parseOperand();
			expect(")");
			return theNode;
		}
		int theDot = theWord.indexOf('.');
		return new Node("col", new String[] {
				theDot < 0 ? null : theWord.substring(0, theDot).toLowerCase(),
				theWord.substring(theDot + 1).toLowerCase() });
	}

	/** The values of a column for one binding of aliases to objects. */
	private List column(Node theNode, Map theBinding) throws DfException {
		String[] theName = (String[]) theNode.myValue;
		if (theName[0] != null) {
			Map theValues = (Map) theBinding.get(theName[0]);
			if (theValues == null || !theValues.containsKey(theName[1])) {
				throw new DfException("Unknown attribute " + theName[0] + "." + theName[1]
						+ " in: " + myText);
			}
			return (List) theValues.get(theName[1]);
		}
		for (Iterator it = theBinding.values().iterator(); it.hasNext();) {
			Map theValues = (Map) it.next();
			if (theValues.containsKey(theName[1])) {
				return (List) theValues.get(theName[1]);
			}
		}
		throw new DfException("Unknown attribute " + theName[1] + " in: " + myText);
	}

	/** The attribute definition of a column node, or null. */
	private String[] attribute(Node theNode, Map theBinding) {
		String[] theName = (String[]) theNode.myValue;
		for (Iterator it = theBinding.entrySet().iterator(); it.hasNext();) {
			Map.Entry theEntry = (Map.Entry) it.next();
			Map theValues = (Map) theEntry.getValue();
			if ((theName[0] == null || theName[0].equals(theEntry.getKey()))
					&& theValues.containsKey(theName[1])) {
				DfType theType = myRepository.getType(DfRepository.getTypeName(theValues));
				return theType == null ? null : theType.findAttribute(theName[1]);
			}
		}
		return null;
	}

	private boolean isRepeating(Node theNode, Map theBinding) throws DfException {
		if (!theNode.myKind.equals("col")) {
			return theNode.myLeft != null && isRepeating(theNode.myLeft, theBinding);
		}
		String[] theAttr = attribute(theNode, theBinding);
		return theAttr != null && theAttr[2].equals("T");
	}

	/** Whether a node is a column of an ID attribute, which the server won't compare with a number. */
	private boolean isIdColumn(Node theNode, Map theBinding) {
		String[] theAttr = theNode.myKind.equals("col") ? attribute(theNode, theBinding) : null;
		return theAttr != null && theAttr[1].equals("3");
	}

	/** How many values the repeating columns under a node hold at most. */
	private int count(Node theNode, Map theBinding) throws DfException {
		int theCount = 0;
		if (theNode.myKind.equals("col")) {
			return isRepeating(theNode, theBinding) ? column(theNode, theBinding).size() : 0;
		}
		if (theNode.myLeft != null) {
			theCount = Math.max(theCount, count(theNode.myLeft, theBinding));
		}
		if (theNode.myRight != null) {
			theCount = Math.max(theCount, count(theNode.myRight, theBinding));
		}
		for (int i = 0; i < theNode.myItems.size(); i++) {
			theCount = Math.max(theCount, count((Node) theNode.myItems.get(i), theBinding));
		}
		return theCount;
	}

	private Object value(Node theNode, Map theBinding, int theIndex) throws DfException {
		if (theNode.myKind.equals("lit")) {
			return theNode.myValue;
		}
		if (theNode.myKind.equals("col")) {
			List theValues = column(theNode, theBinding);
			int i = isRepeating(theNode, theBinding) ? theIndex : 0;
			return i >= 0 && i < theValues.size() ? theValues.get(i) : null;
		}
		if (theNode.myKind.equals("func")) {
			Object theValue = value(theNode.myLeft, theBinding, theIndex);
			String theText = DfTypedObject.asString(theValue);
			if (theNode.myValue.equals("upper")) {
				return theText.toUpperCase();
			}
			if (theNode.myValue.equals("lower")) {
				return theText.toLowerCase();
			}
			// Only upper and lower are known here, and any other function throws. The aggregates
			// count, min, max, avg and sum also throw in this stub, unlike the repository server,
			// which computes them.
			throw new DfException("Unknown function " + theNode.myValue + " in: " + myText);
		}
		if (theNode.myKind.equals("sub")) {
			List theRows = new DqlEngine(mySession).runSelect((Select) theNode.myValue);
			if (theRows.isEmpty()) {
				return null;
			}
			List theFirst = (List) ((Map) theRows.get(0)).values().iterator().next();
			return theFirst.isEmpty() ? null : theFirst.get(0);
		}
		throw new DfException("A list is not a value in: " + myText);
	}

	private boolean test(Node theNode, Map theBinding, int theIndex) throws DfException {
		String theKind = theNode.myKind;
		if (theKind.equals("or") || theKind.equals("and")) {
			boolean isOr = theKind.equals("or");
			for (int i = 0; i < theNode.myItems.size(); i++) {
				if (test((Node) theNode.myItems.get(i), theBinding, theIndex) == isOr) {
					return isOr;
				}
			}
			return !isOr;
		}
		if (theKind.equals("not")) {
			return !test(theNode.myLeft, theBinding, theIndex);
		}
		if (theKind.equals("any") || theIndex < 0 && count(theNode, theBinding) > 0) {
			Node theInner = theKind.equals("any") ? theNode.myLeft : theNode;
			int theCount = Math.max(1, count(theInner, theBinding));
			for (int i = 0; i < theCount; i++) {
				if (test(theInner, theBinding, i)) {
					return true;
				}
			}
			return false;
		}
		Object theLeft = value(theNode.myLeft, theBinding, theIndex);
		if (theKind.equals("isnull") || theKind.equals("isnullstring")) {
			boolean isNull = theLeft == null || theLeft.equals("")
					&& theKind.equals("isnullstring") || theLeft.equals(DfType.NULL_ID);
			return isNull != ((Boolean) theNode.myValue).booleanValue();
		}
		if (theKind.equals("in")) {
			boolean isIn = false;
			for (int i = 0; i < theNode.myItems.size() && !isIn; i++) {
				isIn = compare(theLeft, value((Node) theNode.myItems.get(i), theBinding,
						theIndex)) == 0;
			}
			return isIn != ((Boolean) theNode.myValue).booleanValue();
		}
		Object theRight = value(theNode.myRight, theBinding, theIndex);
		if (theKind.equals("like")) {
			// Only the % and _ wildcards are turned into a pattern here, and no escape clause is
			// read after like. The repository server's DQL takes like ... escape.
			String thePattern = DfTypedObject.asString(theRight).replaceAll("([\\\\.\\[\\]{}()*+?^$|])",
					"\\\\$1").replace('_', '.').replaceAll("%", ".*");
			return DfTypedObject.asString(theLeft).matches(thePattern) != ((Boolean) theNode.myValue)
					.booleanValue();
		}
		if (theRight instanceof Number && isIdColumn(theNode.myLeft, theBinding)) {
			throw new DfException("An ID attribute is compared with a number in: " + myText);
		}
		if (theLeft == null || theRight == null) {
			return false;
		}
		int theResult = compare(theLeft, theRight);
		String theOp = (String) theNode.myValue;
		if (theOp.equals("=")) {
			return theResult == 0;
		}
		if (theOp.equals("!=") || theOp.equals("<>")) {
			return theResult != 0;
		}
		if (theOp.equals("<")) {
			return theResult < 0;
		}
		if (theOp.equals(">")) {
			return theResult > 0;
		}
		return theOp.equals("<=") ? theResult <= 0 : theResult >= 0;
	}

	/** Compares two values as numbers, booleans, times or strings. */
	private static int compare(Object theLeft, Object theRight) {
		if (theLeft == null || theRight == null) {
			return theLeft == theRight ? 0 : theLeft == null ? -1 : 1;
		}
		if (theLeft instanceof Number && theRight instanceof Number
				|| theLeft instanceof Number && isNumber(theRight) || theRight instanceof Number
				&& isNumber(theLeft)) {
			return Double.compare(DfTypedObject.asDouble(theLeft), DfTypedObject
					.asDouble(theRight));
		}
		if (theLeft instanceof Boolean || theRight instanceof Boolean) {
			return DfTypedObject.asBoolean(theLeft) == DfTypedObject.asBoolean(theRight) ? 0
					: DfTypedObject.asBoolean(theLeft) ? 1 : -1;
		}
		if (theLeft instanceof DfTime && theRight instanceof DfTime) {
			return ((DfTime) theLeft).compareTo((DfTime) theRight);
		}
		return DfTypedObject.asString(theLeft).compareTo(DfTypedObject.asString(theRight));
	}

	private static boolean isNumber(Object theValue) {
		try {
			Double.parseDouble(DfTypedObject.asString(theValue).trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// ------------------------------------------------------------ select

	private static class Select {
		boolean isDistinct;

		/** Node, or "*" */
		List myItems = new ArrayList();

		/** each {type, alias, "all" or null} */
		List myFrom = new ArrayList();

		Node myWhere;

		/** each {Node or Integer ordinal, Boolean descending} */
		List myOrder = new ArrayList();
	}

	private Select parseSelect() throws DfException {
		expect("select");
		Select theSelect = new Select();
		theSelect.isDistinct = accept("distinct");
		do {
			if (accept("*")) {
				theSelect.myItems.add("*");
			} else {
				Node theItem = parseOperand();
				if (accept("as")) {
					theItem = wrapAlias(theItem, name());
				}
				theSelect.myItems.add(theItem);
			}
		} while (accept(","));
		expect("from");
		do {
			String[] theFrom = typeName();
			if (peek() instanceof String && !isWord("where") && !isWord("order")
					&& !",".equals(peek()) && !")".equals(peek())) {
				theFrom[1] = name();
			}
			theSelect.myFrom.add(theFrom);
		} while (accept(","));
		if (accept("where")) {
			theSelect.myWhere = parseOr();
		}
		// After the where clause this stub reads only order by. A group by, having, union or
		// enable hint is left over and execute rejects it as unexpected, unlike the repository
		// server, which accepts them.
		if (accept("order")) {
			expect("by");
			do {
				Object theKey;
				Object theToken = peek();
				if (theToken instanceof String && Character.isDigit(((String) theToken).charAt(0))) {
					theKey = new Integer((String) next());
				} else {
					theKey = parseOperand();
				}
				boolean isDescending = accept("desc");
				if (!isDescending) {
					accept("asc");
				}
				theSelect.myOrder.add(new Object[] { theKey, Boolean.valueOf(isDescending) });
			} while (accept(","));
		}
		return theSelect;
	}

	private static Node wrapAlias(Node theItem, String theAlias) {
		Node theNode = new Node("alias", theAlias);
		theNode.myLeft = theItem;
		return theNode;
	}

	private static String columnName(Node theItem) {
		if (theItem.myKind.equals("alias")) {
			return (String) theItem.myValue;
		}
		if (theItem.myKind.equals("col")) {
			return ((String[]) theItem.myValue)[1];
		}
		if (theItem.myKind.equals("func")) {
			return theItem.myValue + "(" + columnName(theItem.myLeft) + ")";
		}
		return DfTypedObject.asString(theItem.myValue);
	}

	/** The objects a from item reads, the CURRENT versions unless (all) is given. */
	private List objects(String[] theFrom) throws DfException {
		DfType theType = type(theFrom[0]);
		List theList = new ArrayList();
		List theObjects = myRepository.getObjects(theType, true);
		for (int i = 0; i < theObjects.size(); i++) {
			Map theValues = (Map) theObjects.get(i);
			List theLabels = (List) theValues.get("r_version_label");
			if (theFrom[2] == null && theLabels != null && !theLabels.contains("CURRENT")) {
				continue;
			}
			theList.add(theValues);
		}
		return theList;
	}

	/** Every binding of the from items' aliases to objects that the where clause keeps. */
	private List bindings(Select theSelect) throws DfException {
		List theBindings = new ArrayList();
		theBindings.add(new LinkedHashMap());
		for (int i = 0; i < theSelect.myFrom.size(); i++) {
			String[] theFrom = (String[]) theSelect.myFrom.get(i);
			List theObjects = objects(theFrom);
			List theNext = new ArrayList();
			for (int j = 0; j < theBindings.size(); j++) {
				for (int k = 0; k < theObjects.size(); k++) {
					Map theBinding = new LinkedHashMap((Map) theBindings.get(j));
					theBinding.put(theFrom[1], theObjects.get(k));
					theNext.add(theBinding);
				}
			}
			theBindings = theNext;
		}
		List theKept = new ArrayList();
		for (int i = 0; i < theBindings.size(); i++) {
			Map theBinding = (Map) theBindings.get(i);
			if (theSelect.myWhere == null || test(theSelect.myWhere, theBinding, -1)) {
				theKept.add(theBinding);
			}
		}
		return theKept;
	}

	private List runSelect(final Select theSelect) throws DfException {
		List theBindings = bindings(theSelect);
		boolean isUnfolded = true;
		boolean hasRepeating = false;
		Map theSample = theBindings.isEmpty() ? null : (Map) theBindings.get(0);
		for (int i = 0; i < theSelect.myItems.size(); i++) {
			Object theItem = theSelect.myItems.get(i);
			if (theItem.equals("*") || columnName((Node) theItem).equals("r_object_id")) {
				isUnfolded = false;
			} else if (theSample != null && isRepeating(item((Node) theItem), theSample)) {
				hasRepeating = true;
			}
		}
		isUnfolded = isUnfolded && hasRepeating;
		List theRows = new ArrayList();
		final List theSortKeys = new ArrayList();
		for (int i = 0; i < theBindings.size(); i++) {
			Map theBinding = (Map) theBindings.get(i);
			int theCount = 1;
			if (isUnfolded) {
				theCount = 0;
				for (int j = 0; j < theSelect.myItems.size(); j++) {
					theCount = Math.max(theCount, count(item((Node) theSelect.myItems.get(j)),
							theBinding));
				}
			}
			for (int k = 0; k < theCount; k++) {
				Map theRow = new LinkedHashMap();
				for (int j = 0; j < theSelect.myItems.size(); j++) {
					Object theItem = theSelect.myItems.get(j);
					if (theItem.equals("*")) {
						Map theValues = (Map) theBinding.values().iterator().next();
						theRow.putAll(DfTypedObject.copy(theValues));
						continue;
					}
					Node theNode = item((Node) theItem);
					List theValue = new ArrayList();
					if (isUnfolded || !isRepeating(theNode, theBinding)) {
						theValue.add(value(theNode, theBinding, isUnfolded ? k : 0));
					} else {
						theValue.addAll(column(theNode, theBinding));
					}
					theRow.put(columnName((Node) theItem), theValue);
				}
				List theKey = new ArrayList();
				for (int j = 0; j < theSelect.myOrder.size(); j++) {
					Object theOrder = ((Object[]) theSelect.myOrder.get(j))[0];
					if (theOrder instanceof Integer) {
						Object theItem = theSelect.myItems.get(((Integer) theOrder).intValue() - 1);
						List theValue = (List) theRow.get(columnName((Node) theItem));
						theKey.add(theValue.isEmpty() ? null : theValue.get(0));
					} else {
						String theColumn = columnName((Node) theOrder);
						List theValue = theRow.containsKey(theColumn) ? (List) theRow
								.get(theColumn) : null;
						theKey.add(theValue != null ? (theValue.isEmpty() ? null : theValue.get(0))
								: value((Node) theOrder, theBinding, 0));
					}
				}
				if (theSelect.isDistinct && theRows.contains(theRow)) {
					continue;
				}
				theRows.add(theRow);
				theSortKeys.add(theKey);
			}
		}
		if (!theSelect.myOrder.isEmpty()) {
			List theIndexes = new ArrayList();
			for (int i = 0; i < theRows.size(); i++) {
				theIndexes.add(new Integer(i));
			}
			Collections.sort(theIndexes, new Comparator() {
				public int compare(Object a, Object b) {
					List theA = (List) theSortKeys.get(((Integer) a).intValue());
					List theB = (List) theSortKeys.get(((Integer) b).intValue());
					for (int i = 0; i < theA.size(); i++) {
						int theResult = DqlEngine.compare(theA.get(i), theB.get(i));
						if (theResult != 0) {
							return ((Boolean) ((Object[]) theSelect.myOrder.get(i))[1])
									.booleanValue() ? -theResult : theResult;
						}
					}
					return 0;
				}
			});
			List theSorted = new ArrayList();
			for (int i = 0; i < theIndexes.size(); i++) {
				theSorted.add(theRows.get(((Integer) theIndexes.get(i)).intValue()));
			}
			theRows = theSorted;
		}
		return theRows;
	}

	private static Node item(Node theItem) {
		return theItem.myKind.equals("alias") ? theItem.myLeft : theItem;
	}

	// ------------------------------------------------------------ create, update, delete

	private List createObject() throws DfException {
		expect("create");
		DfType theType = type(next());
		expect("object");
		DfPersistentObject theObject = (DfPersistentObject) mySession.newObject(theType
				.getName());
		if (peek() != null) {
			assignments(theObject);
		}
		theObject.save();
		return result("object_created", theObject.getObjectIdString());
	}

	private List updateObjects() throws DfException {
		expect("update");
		String[] theFrom = from();
		int theStart = myPos;
		List theTargets = targets(theFrom, true);
		int theEnd = myPos;
		for (int i = 0; i < theTargets.size(); i++) {
			myPos = theStart;
			DfPersistentObject theObject = DfPersistentObject.wrap(mySession, DfTypedObject
					.copy((Map) theTargets.get(i)));
			assignments(theObject);
			theObject.save();
		}
		myPos = theEnd;
		return result("objects_updated", new Integer(theTargets.size()));
	}

	private List deleteObjects() throws DfException {
		expect("delete");
		String[] theFrom = from();
		List theTargets = targets(theFrom, false);
		for (int i = 0; i < theTargets.size(); i++) {
			myRepository.remove(DfRepository.getId((Map) theTargets.get(i)));
		}
		return result("objects_deleted", new Integer(theTargets.size()));
	}

	private String[] from() throws DfException {
		String[] theFrom = typeName();
		if (!accept("objects")) {
			expect("object");
		}
		return theFrom;
	}

	/** A type name and its optional (all): the type, its alias (the name again) and "all" or null. */
	private String[] typeName() throws DfException {
		String theType = name();
		String theAll = null;
		if ("(".equals(peek()) && isWord(1, "all")) {
			myPos += 2;
			expect(")");
			theAll = "all";
		}
		return new String[] { theType, theType, theAll };
	}

	/**
	 * The objects an update or delete works on: those the where clause keeps.
	 * For an update, the assignments between the type and the where clause are
	 * skipped here and read again for each object.
	 */
	private List targets(String[] theFrom, boolean hasAssignments) throws DfException {
		if (hasAssignments) {
			while (peek() != null && !isWord("where")) {
				next();
			}
		}
		Select theSelect = new Select();
		theSelect.myFrom.add(theFrom);
		if (accept("where")) {
			theSelect.myWhere = parseOr();
		}
		List theBindings = bindings(theSelect);
		List theTargets = new ArrayList();
		for (int i = 0; i < theBindings.size(); i++) {
			theTargets.add(((Map) theBindings.get(i)).values().iterator().next());
		}
		return theTargets;
	}

	/** Reads "set a=v, set b[i]=v, append c=v, link 'path'" and applies it. */
	private void assignments(DfPersistentObject theObject) throws DfException {
		// Only link, setfile, set and append are read here. The repository server's update also
		// takes insert, remove, truncate, unlink and move to, and in this stub these fail with an
		// expected-set error.
		do {
			if (accept("link")) {
				((DfSysObject) theObject).link(literal());
			} else if (accept("setfile")) {
				String thePath = literal();
				expect("with");
				expect("content_format");
				expect("=");
				theObject.setString("a_content_type", literal());
				((DfSysObject) theObject).setFile(thePath);
			} else {
				boolean isAppend = accept("append");
				if (!isAppend) {
					expect("set");
				}
				String theName = name();
				int theIndex = -1;
				if (accept("[")) {
					theIndex = Integer.parseInt((String) next());
					expect("]");
				}
				expect("=");
				Object theValue = value(parseOperand(), new LinkedHashMap(), 0);
				if (isAppend) {
					theObject.appendValue(theName, theValue);
				} else if (theIndex < 0) {
					theObject.setValue(theName, isRepeatingAttr(theObject, theName) ? 0 : -1,
							theValue);
				} else {
					theObject.setValue(theName, theIndex, theValue);
				}
			}
		} while (accept(",") && peek() != null);
	}

	private static boolean isRepeatingAttr(DfPersistentObject theObject, String theName) {
		String[] theAttr = theObject.getType().findAttribute(theName);
		return theAttr != null && theAttr[2].equals("T");
	}

	private static List result(String theColumn, Object theValue) {
		Map theRow = new LinkedHashMap();
		List theValues = new ArrayList();
		theValues.add(theValue);
		theRow.put(theColumn, theValues);
		List theRows = new ArrayList();
		theRows.add(theRow);
		return theRows;
	}

	// ------------------------------------------------------------ types

	private static final String[] TYPE_NAMES = { "boolean", "integer", "char", "id", "time",
			"double" };

	/** Reads "name type[(length)] [repeating]" as {name, code, T/F, length}. */
	private String[] attributeDefinition() throws DfException {
		String theName = name();
		String theType = name();
		int theCode = -1;
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			if (TYPE_NAMES[i].equals(theType)) {
				theCode = i;
			}
		}
		if (theType.equals("int")) {
			theCode = 1;
		} else if (theType.equals("string")) {
			theCode = 2;
		} else if (theType.equals("date")) {
			theCode = 4;
		} else if (theType.equals("float")) {
			theCode = 5;
		}
		if (theCode < 0) {
			throw error("unknown attribute type " + theType);
		}
		int theLength = 32;
		if ("(".equals(peek()) && !isWord(1, "set")) {
			next();
			theLength = Integer.parseInt((String) next());
			expect(")");
		}
		boolean isRepeating = accept("repeating");
		return new String[] { theName, String.valueOf(theCode), isRepeating ? "T" : "F",
				String.valueOf(theLength) };
	}

	/** Reads "( set "label_text"='x' )" or "set "label_text"='x'" if present. */
	private String label(boolean isParenthesized) throws DfException {
		if (isParenthesized && !("(".equals(peek()) && isWord(1, "set"))) {
			return null;
		}
		if (isParenthesized) {
			next();
		}
		String theLabel = null;
		if (accept("set")) {
			expect("label_text");
			expect("=");
			theLabel = literal();
		}
		if (isParenthesized) {
			expect(")");
		}
		return theLabel;
	}

	private List createType() throws DfException {
		expect("create");
		expect("type");
		String theName = name();
		List theAttributes = new ArrayList();
		if (accept("(")) {
			do {
				theAttributes.add(attributeDefinition());
			} while (accept(","));
			expect(")");
		}
		expect("with");
		expect("supertype");
		String theSuper = name();
		String theLabel = label(false);
		accept("publish");
		myRepository.createType(theName, theSuper.equals("null") ? null : theSuper,
				theAttributes, theLabel);
		return result("new_object_id", theName);
	}

	private List alterType() throws DfException {
		expect("alter");
		expect("type");
		DfType theType = type(next());
		if (isWord("set")) {
			String theLabel = label(false);
			Map theRow = myRepository.getCatalogueRow("dmi_dd_type_info", "type_name",
					theType.getName());
			((List) theRow.get("label_text")).set(0, theLabel);
		} else if (accept("add")) {
			String[] theAttr = attributeDefinition();
			myRepository.addAttribute(theType, theAttr, label(true));
		} else if (accept("drop")) {
			myRepository.dropAttribute(theType, name());
		} else if (accept("modify")) {
			expect("(");
			String theAttr = name();
			Map theRow = myRepository.getAttributeInfo(theType.getName(), theAttr);
			if (theRow == null) {
				throw new DfException("Attribute " + theAttr + " is not in type "
						+ theType.getName());
			}
			expect("(");
			expect("set");
			if (accept("default")) {
				expect("=");
				List theDefaults = new ArrayList();
				Node theValue = parseOperand();
				List theItems = theValue.myKind.equals("list") ? theValue.myItems
						: Collections.singletonList(theValue);
				for (int i = 0; i < theItems.size(); i++) {
					DfPersistentObject theExpression = (DfPersistentObject) mySession
							.newObject("dm_expression");
					theExpression.setString("expression_text", DfTypedObject.asString(value(
							(Node) theItems.get(i), new LinkedHashMap(), 0)));
					theExpression.save();
					theDefaults.add(theExpression.getObjectIdString());
				}
				theRow.put("default_value", theDefaults);
			} else {
				expect("label_text");
				expect("=");
				((List) theRow.get("label_text")).set(0, literal());
			}
			expect(")");
			expect(")");
		} else {
			throw error("expected set, add, modify or drop");
		}
		accept("publish");
		return result("result", Boolean.TRUE);
	}
}
