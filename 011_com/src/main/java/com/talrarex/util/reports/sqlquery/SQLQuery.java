/*
 * Builds SQL text for a report query from a list of columns and a list of sources, where a source
 * is either a plain table or subquery string or another SQLQuery, so queries nest. Callers add
 * sources and columns, then set sort, constraints and visibility by column name. They then call
 * compile, which orders columns by position and recomputes the aggregation flags that getDetail
 * reads. toSQL and selectCount render the text: SourceList renders the FROM part, joining every
 * source and its detail query with UNION, and the columns render the SELECT, WHERE, GROUP BY and
 * ORDER BY fragments.
 */
package com.talrarex.util.reports.sqlquery;

import com.talrarex.database.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SQLQuery implements Source
{
	private List<Column> cols;
	private SourceList src;
	private QueryMetadata queryMetadata;
	/**
	 * Alias counter shared by all instances; each use maps it into 1..32767, so after 32767 the
	 * next alias is 1.
	 */
	private static int counter = 0;
	/**
	 * Cache of column name to index in cols; positions builds it lazily and compile drops it,
	 * since sorting moves columns.
	 */
	private HashMap<String, Integer> namePos;
	/**
	 * Index in cols of the column carrying the extra sort set by additionalOrder, or -1 when there
	 * is none.
	 */
	private int addOrdIndex = -1;
	
	/**
	 * Renders the FROM target. As an inner class it reads src and where of the query that created
	 * it, so a detail query sharing this list still uses its creator's list and filters.
	 */
	private class SourceList extends ArrayList<Source>
	{
		private static final long serialVersionUID = -4328002268420870838L;
		
		public String show()
		{
			String q="";
			// A single plain source is filtered here with where(false); nested or multiple sources
			// are joined with UNION unfiltered, and the outer query adds only ordering.
			boolean rootQuery = src.size() == 1 && !(src.get(0) instanceof SQLQuery);
			if(rootQuery)
			{
				q = src.get(0).show();
				String w = where(false);
				switch (HibernateUtil.getDatabaseVendor())
				{
					case Oracle10g:
						// For Oracle10g the subquery gets no aliases; other vendors get a numbered
						// alias inside and after it.
						return q = String.format("(SELECT * FROM %s %s) ", q, w);
					default:
						return q = String.format("(SELECT * FROM %s AS source%d %s) AS source%d", q, counter = counter % 32767 + 1, w, counter = counter % 32767 + 1);
				}
			}
			for(Source s : this)
			{
				if(s != null)
				{
					// Each entry and its detail, if any, is prefixed with " UNION "; null entries
					// are skipped.
					q += " UNION " + s.show();
					Source detail = s.getDetail();
					q += detail == null ? "" : " UNION " + detail.show();
				}
			}
			// " UNION " is seven characters, so a longer string means at least one source was
			// rendered, and substring(7) drops the leading separator: " UNION a UNION b" becomes
			// "(a UNION b)".
			if(q.length() > 7)
			{
				switch (HibernateUtil.getDatabaseVendor())
				{
					case Oracle10g:
						return "(" + q.substring(7) + ")";
					default:
						return "(" + q.substring(7) + ") AS source" + Integer.toString(counter = counter % 32767 + 1);
				}
			}
			else
			{
				return "";
			}
		}
	}
	
	public SQLQuery()
	{
		cols = new ArrayList<Column>();
		src = new SourceList();
		namePos = null;
		queryMetadata = new QueryMetadata();
		queryMetadata.colExt = queryMetadata.factory.newColExt("coltmp", "on", null, null, "asc", null, null, 1000, queryMetadata);
	}
	
	/**
	 * Returns the empty string when there is no source. An outer query, with several sources or
	 * one nested SQLQuery, selects column names only and adds ORDER BY. An inner query adds GROUP
	 * BY and applies where(true) in a wrapping SELECT, so the filter runs on the grouped rows.
	 */
	public String toSQL()
	{
		String q, source;
		if(src == null || (source = from()).equals(""))
			q="";
		else
		{
			boolean outerQuery = (src.size() > 1 || (src.size() == 1 && src.get(0) instanceof SQLQuery));
			String w="", o="", g="";
			if (outerQuery)
				o = order();
			else
			{
				g = group();
				w = where(true);
			}			
			q = select(outerQuery) + ", " + queryMetadata.colExt.select(outerQuery) + source;
			if (outerQuery)
			{
				q = addGroupByAndOrder(q, o, g);
			}
			else
			{
				q += g;
				if(!w.equals(""))
					q = String.format("SELECT * FROM (%s) AS src%d %s", q, counter = counter % 32767 + 1, w);
			}
		}
		return q;
	}
	
	/**
	 * Counts rows of the source with where(true) applied directly, without grouping; with no
	 * source it yields a constant 0.
	 */
	public String selectCount()
	{
		String q, source;
		if(src == null || (source = from()).equals(""))
		{
			q = "SELECT 0 AS count";
		}
		else
		{
			q = "SELECT count(*) AS count" + source + where(true);
		}
		return q;
	}
	
	/**
	 * Appends the columns that q reports as visible after this query's existing columns.
	 */
	public void addOrder(SQLQuery q)
	{
		for(Column c : q.cols)
		{
			if((c = c.getVisible()) != null) // w szukanej kwerendzie istnieje taka kolumna
				cols.add(c);
		}
	}
	
	/**
	 * Sets the extra sort on column colnr at its current position and clears the sort of the
	 * column set by the previous call, unless it is the same column. Returns the previous index,
	 * or -1 on the first call; colnr must be a valid index.
	 */
	public int additionalOrder(String type, int colnr)
	{
		Column c = cols.get(colnr);
		int pos = c.position();
		c.sort(type, pos);
		int oldnr = addOrdIndex;
		if(oldnr >= 0 && oldnr != colnr)
		{
			Column oldC = cols.get(oldnr);
			pos = oldC.position();
			oldC.sort("", pos);			
		}
		addOrdIndex = colnr;
		return oldnr;
	}
	
	public void addCol(String name, String active, String groupped, String sAggr, String type) // type for aggr
	{
		if(name == null)
			return;
		// For example, name "amount" with sAggr "sum" becomes column "aggrfn_sum_amount"; a null
		// or empty sAggr keeps the name unchanged.
		boolean aggr = sAggr != null && ! sAggr.equals("");
		Column c = queryMetadata.factory.newCol(
				(aggr?"aggrfn_"+sAggr+"_":"")+name, active, "", "", "",
				groupped, sAggr, 999, queryMetadata, type);
		cols.add(c);
	}
	
	/**
	 * Builds a non-aggregated companion query only when groupAggr found both aggregated and
	 * non-grouped columns; otherwise it returns null. The companion shares this SourceList and
	 * holds getClean copies of the columns, and SourceList joins it with UNION after this query.
	 */
	public Source getDetail() {
		if (queryMetadata.nongroupped && queryMetadata.aggregations)
		{
			SQLQuery q = new SQLQuery();
			q.src = this.src;
			q.queryMetadata.colExt.setAsDetail();
			for(Column c : this.cols)
				q.cols.add(c.getClean());
			return q;
		}
		return null;
	}

	public String show()
	{
		return "(" + toSQL() + ")";
	}
	
	public void addSource(final String source)
	{
		if(source == null)
			return;
		src.add(new Source(){
			public String show(){
				// A source containing a space is taken as an expression and put in parentheses; a
				// bare name is used as is.
				if(source.contains(" "))
					return "(" + source + ")";
				else
					return source;
			}
			public Source getDetail() {
				return null;
			}
		});
	}
	
	public void addSource(final SQLQuery source)
	{
		// Ignores null and the query itself, since SQLQuery does not override equals.
		if(source == null || equals(source))
			return;
		src.add(source);
	}
	
	private String select(boolean onlyNames)
	{
		String s = "", s2;
		for (int i = 0; i < cols.size(); i++)
		{		
			if(!(s2=cols.get(i).select(onlyNames)).equals(""))
				s += ", " + s2;
		}
		// With no selected columns the query selects every column.
		if(s.equals(""))
			return "SELECT *";
		return "SELECT " + s.substring(2); //z pominieciem przecinka
	}
	
	private String from()
	{
		String s = src.show();
		if(s.equals(""))
			return "";
		return " FROM " + s;
	}
	
	private String group()
	{
		String s = "", s2;
		for (int i = 0; i < cols.size(); i++)
			if(!(s2=cols.get(i).group()).equals(""))
				s += ", " + s2;
		if(s.length() > 2)
			return " GROUP BY " + s.substring(2);
		return "";
	}
	
	private String where(boolean forAggregations)
	{
		if(cols.isEmpty())
			return "";
		String s = "", s2;
		for (int i = 0; i < cols.size(); i++)
			if(!(s2=cols.get(i).where(forAggregations)).equals(""))
				s += " " + s2;
		// Each fragment is prefixed with a space; substring(4) drops that space and the first
		// three characters of the first fragment.
		if(s.length() > 3)
			return " WHERE" + s.substring(4);
		return "";
	}
	
	private String addGroupByAndOrder(String q, String o, String g)
	{
		q += o;
		q += g;		                                         
		return q;
	}
	
	private String order()
	{
		String order = "";
		for(Column c : cols)
		{
			String s = c.order();			
			if(!s.equals(""))
				order += ", " + c.order();
		}
		if(!order.equals(""))
			order = " ORDER BY " + order.substring(2);
		return order;
	}
	
	/**
	 * Built once from cols and reused until compile resets it; index also adds entries to this map
	 * directly.
	 */
	public HashMap<String, Integer> positions()
	{
		if(namePos == null)
		{
			namePos = new HashMap<String, Integer>();
			for(int i=0; i<cols.size(); i++)
				namePos.put(cols.get(i).name, i);
		}
		return namePos;
	}

	/**
	 * An unknown name gets a new empty column, appended at position 999 and registered, so the
	 * result is never null.
	 */
	private Integer index(String name)
	{
		Integer index = positions().get(name);
		if(index == null)
		{
			index = cols.size();
			positions().put(name, index);
			Column c = queryMetadata.factory.newCol(name, "", "", "", "", "", "", 999, queryMetadata, "");
			cols.add(c);
		}
		return index;
	}

	public void sort(String name, String type, int pos)
	{
		Integer index = index(name);
		if(index != null)
		{
			cols.get(index).sort(type, pos);
		}
	}
	
	public void constraints(String name, String value, String value2)
	{
		Integer index = index(name);
		if(index != null)
			cols.get(index).constraints(value, value2);
		// Constraints, like visibility below, are passed down by name to every nested SQLQuery
		// source, which creates the column there if it is missing.
		for(Source s : src)
			if(s instanceof SQLQuery)
				((SQLQuery)s).constraints(name, value, value2);
	}
	
	public void showHide(String name, boolean visible)
	{
		Integer index = index(name);
		if(index != null)
			cols.get(index).showHide(visible);
		for(Source s : src)
			if(s instanceof SQLQuery)
				((SQLQuery)s).showHide(name, visible);
	}

	/**
	 * Run after columns change position and before toSQL or getDetail: it resets the name cache,
	 * sorts columns by ascending position and refreshes the aggregation flags.
	 */
	public void compile()
	{
		namePos = null;
		Collections.sort(cols, new Comparator<Column>(){
			public int compare(Column first, Column second)
			{
				return first.position() - second.position();
			}
		});
		groupAggr();
	}
	
	public void groupAggr()
	{
			// aggregations is set when any column is aggregated; nongroupped is set only when some
			// column is neither aggregated nor grouped. Nested queries are recomputed too.
			queryMetadata.aggregations = false;	queryMetadata.nongroupped = false;
			for(Column c : cols)
			{
				boolean aggr = c.aggregated(), nongr = c.nongroupped();
				queryMetadata.aggregations |= aggr;
				queryMetadata.nongroupped |= !aggr && nongr;
			}
			
			for(Source s : src)
				if(s instanceof SQLQuery)
					((SQLQuery)s).groupAggr();
	}
}
