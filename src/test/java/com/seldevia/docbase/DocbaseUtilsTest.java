/*
 * Checks the DQL text that the static builders of DocbaseUtils return by comparing each result
 * with an exact expected string. The select, create and update cases work from names or name/value
 * pairs built in the test itself. No test needs a session or a docbase.
 */
package com.seldevia.docbase;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.seldevia.uc.impl.util.DataPair;

/**
 * The DQL text the builders of DocbaseUtils give (job D3).
 */
public class DocbaseUtilsTest {

	/**
	 * Both values already carry their quotes, so the expected create and update text shows them
	 * unchanged as a='1' and b='2'.
	 */
	private static List getPairs() {
		List thePairs = new ArrayList();
		DataPair thePair = new DataPair();
		thePair.setName("a");
		thePair.setValue("'1'");
		thePairs.add(thePair);
		thePair = new DataPair();
		thePair.setName("b");
		thePair.setValue("'2'");
		thePairs.add(thePair);
		return thePairs;
	}

	@Test
	public void selectJoinsNamesAndAddsWhereAndOrderBy() {
		List theNames = new ArrayList();
		theNames.add("a");
		theNames.add("b");
		assertEquals("select a, b from t where x = 1 order by a",
				DocbaseUtils.buildSelectDql(theNames, "t", "x = 1", "a"));
	}

	@Test
	public void selectLeavesOutEmptyWhereAndOrderBy() {
		List theNames = new ArrayList();
		theNames.add("a");
		// An empty where clause and a null order-by are both expected to leave their keyword out
		// of the text.
		assertEquals("select a from t", DocbaseUtils.buildSelectDql(theNames, "t", "", null));
	}

	@Test
	public void createSetsEachPair() {
		assertEquals("create t object set a='1', set b='2'", DocbaseUtils.buildCreateDql(getPairs(), "t"));
	}

	@Test
	public void updateSetsEachPairWhereTheClauseSays() {
		assertEquals("update t object set a='1', set b='2' where x = 1",
				DocbaseUtils.buildUpdateDql(getPairs(), "t", "x = 1"));
	}

	@Test
	public void deleteWithoutWhereClauseTakesTheWholeType() {
		assertEquals("delete t object where x = 1", DocbaseUtils.buildDeleteDql("t", "x = 1"));
		assertEquals("delete t object", DocbaseUtils.buildDeleteDql("t", null));
	}

	@Test
	public void stringValueIsQuotedWithInnerQuotesDoubled() {
		assertEquals("'O''Neil'", DocbaseUtils.createStringValue("O'Neil"));
		// A null string is expected to come back as the quoted word null, not as an unquoted DQL
		// null.
		assertEquals("'null'", DocbaseUtils.createStringValue(null));
	}
}
