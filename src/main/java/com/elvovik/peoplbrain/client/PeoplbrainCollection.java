/*
 * Holds one page of results from a collection call: the matching items, a total count, a facet and
 * a list of deleted ids, and it can be iterated directly. Lookups and sorts read item properties
 * by name through the introspection utilities, so they work on any item type. Both sorts reorder
 * the stored list in place and return this collection, so calls can be chained. Failures while
 * reading a property are logged, not thrown: a lookup then returns null, and the sort treats that
 * pair of items as equal.
 */
package com.elvovik.peoplbrain.client;

import com.elvovik.peoplbrain.model.Facet;
import com.elvovik.peoplbrain.util.CompareUtils;
import com.elvovik.peoplbrain.util.IntrospectionFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PeoplbrainCollection<T> extends AbstractPeoplbrainResponse implements Serializable, Iterable<T> {

	/**
	 * Typed as Object so that the field itself does not name the logging library's class. Each
	 * constructor call reassigns it, and it stays null when the library is missing.
	 */
	private static Object logger;

	/**
	 * Does nothing when no logger could be obtained, so errors are silently dropped without the
	 * logging library.
	 */
	private static void logError(String message, Exception e) {
		Object logger = PeoplbrainCollection.logger;
		if (logger != null) {
			((Logger) logger).error(message, e);
		}
	}

	private long nbResults;

	private Facet facet;

	private List<T> result;
	
	private List<Long> deleted;

	public PeoplbrainCollection() {
		super();
		// the logging library is optional at runtime
		try {
			logger = LoggerFactory.getLogger(PeoplbrainCollection.class);
		} catch (NoClassDefFoundError e) {

		}
	}

	/**
	 * Return null if not found
	 * 
	 * @param propertyName
	 * @param propertyValue
	 */
	public T getByFieldValue(final String propertyName, final Object propertyValue) {
		// A null value returns null without scanning, so an item whose property is null can never
		// be matched.
		if (propertyValue != null) {
			try {
				// Returns the first match in list order. Any exception while reading a property
				// ends the whole scan, and the method then returns null.
				for (final T object : getResult()) {
					if (propertyValue.equals(IntrospectionFactory.getIntrospectionUtils().getPropertyValue(propertyName,
							object))) {
						return object;
					}
				}
			} catch (final Exception e) {
				PeoplbrainCollection.logError("PeoplbrainCollection -> getByPropertyValue", e);
			}
		}

		return null;
	}

	/**
	 * Return null if not found
	 * @param propertyValue
	 */
	public T getById(final Long propertyValue) {
		// The match uses Long.equals, so an item whose id property holds an Integer 5 does not
		// match getById(5L).
		return getByFieldValue("id", propertyValue);
	}

	public List<Long> getDeleted() {
		return deleted;
	}

	public Facet getFacet() {
		return facet;
	}

	public long getNbResults() {
		return nbResults;
	}

	public List<T> getResult() {
		// When no result was set, each call returns a new empty list. Sorting or adding to it then
		// leaves this collection unchanged.
		return result == null ? new ArrayList<T>() : result;
	}

	@Override
	public Iterator<T> iterator() {
		return getResult().iterator();
	}

	public void setDeleted(List<Long> deleted) {
		this.deleted = deleted;
	}

	public void setFacet(Facet facet) {
		this.facet = facet;
	}

	public void setNbResults(long nbResults) {
		this.nbResults = nbResults;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}

	/**
	 * sort the ascending order
	 * 
	 * @param propertyName
	 */
	public PeoplbrainCollection<T> sortByField(final String propertyName) {
		return sortByField(propertyName, false);
	}

	/**
	 * sort the ascending order
	 * 
	 * @param propertyName
	 * @param reverse
	 *            the order of the list
	 */
	public PeoplbrainCollection<T> sortByField(final String propertyName, final boolean reverse) {
		// An exception for one pair makes them compare equal (0), so the sort still finishes, in a
		// partly arbitrary order.
		Comparator<T> comparator = new Comparator<T>() {
			public int compare(T arg0, T arg1) {
				try {
					return CompareUtils.compare(IntrospectionFactory.getIntrospectionUtils().getPropertyValue(
							propertyName, arg0), IntrospectionFactory.getIntrospectionUtils().getPropertyValue(
							propertyName, arg1));
				} catch (Exception e) {
					PeoplbrainCollection.logError("PeoplbrainCollection -> sortByPropertyName", e);
					return 0;
				}
			}
		};

		if (reverse) {
			// reverseOrder calls the comparator with its arguments swapped, so the exception
			// fallback stays 0 in both directions.
			comparator = Collections.reverseOrder(comparator);
		}

		// Sorts the stored list itself, so it must be mutable. A list that rejects changes throws
		// from here.
		Collections.sort(getResult(), comparator);

		return this;
	}

	/**
	 * sort the ascending order of the values in the given language.
	 * 
	 * @param propertyName
	 * @param language
	 */
	public PeoplbrainCollection<T> sortByFieldLanguage(final String propertyName, final String language) {
		return sortByFieldLanguage(propertyName, language, false);
	}

	/**
	 * sort the ascending order of the values in the given language.
	 * 
	 * @param propertyName
	 * @param language
	 * @param reverse
	 *            the order of the list
	 */
	public PeoplbrainCollection<T> sortByFieldLanguage(final String propertyName, final String language,
			boolean reverse) {
		// ascending order
		Comparator<T> comparator = new Comparator<T>() {
			public int compare(T lhs, T rhs) {
				try {
					final Object oLhs = IntrospectionFactory.getIntrospectionUtils().getPropertyValue(propertyName, lhs);
					final Object oRhs = IntrospectionFactory.getIntrospectionUtils().getPropertyValue(propertyName, rhs);

					// In ascending order, items missing the property come first; for example, with
					// values null and a map, the null item is placed before the map.
					if (oLhs == null && oRhs == null) {
						return 0;
					} else if (oLhs == null) {
						return Integer.MIN_VALUE;
					} else if (oRhs == null) {
						return Integer.MAX_VALUE;
					} else {
						// Only map values are compared, by the entry under the given language key.
						// If either value is not a map, the pair counts as equal.
						if (oLhs instanceof Map<?, ?> && oRhs instanceof Map<?, ?>) {
							return CompareUtils.compare(((Map<?, ?>) oLhs).get(language),
									((Map<?, ?>) oRhs).get(language));
						} else {
							return 0;
						}
					}
				} catch (Exception e) {
					PeoplbrainCollection.logError("PeoplbrainCollection -> sortByPropertyName", e);
					return 0;
				}
			}
		};

		if (reverse) {
			comparator = Collections.reverseOrder(comparator);
		}

		Collections.sort(getResult(), comparator);

		return this;
	}

	@Override
	public String toString() {
		// The label says PeoplbrainResponses even though the class is PeoplbrainCollection. The
		// deleted ids are not included in the text.
		return "PeoplbrainResponses [nbResults=" + nbResults + ", facet=" + facet + ", result=" + getResult().toString() + ", toString()="
				+ super.toString() + "]";
	}

}
