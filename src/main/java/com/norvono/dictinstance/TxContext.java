/*
 * Caches one user's transaction state: TField objects by name, DataTable grids and ReportTable
 * charts, each built from the dictionary on first request and reused afterwards. FieldLoader and
 * FieldPacker reach it through ContextRegistry, and clear decides which entries carry into the
 * next transaction. main runs that cycle on the console.
 */
package com.norvono.dictinstance;

import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.chart.ReportTable;
import com.norvono.webteller.appbean.SignOnBean;

import java.util.Enumeration;
import java.util.Hashtable;

public class TxContext {

	private Hashtable fields;
	private Hashtable tables;
	private Hashtable charts;

	/**
	 * Returns null, caching nothing, for a name the dictionary lacks. A new field gets its type
	 * and pattern here, which TField's encoding and clean rely on.
	 */
	public TField getField(String name) {
		if (fields.containsKey(name) == false) {
			com.norvono.tft.FieldDef f = com.norvono.tft.DictLoader
					.getInstance().getField(name);

			TField field = new TField(f);

			if (f == null)
				return null;
			field.name = f.getFieldName();
			field.pattern = f.getPattern();
			field.type = f.getType();
			field.label = f.getLabel();
			field.input = true;
			field.echo = f.isEcho();

			fields.put(name, field);
			return field;
		} else {
			return (TField) fields.get(name);
		}

	}

	public TxContext() {
		fields = new Hashtable();
		tables = new Hashtable();
		charts = new Hashtable();
	}

	/**
	 * Needs the dictionary to define DESK_TELLERID and ABR_ODD_FEE, and prints both before and
	 * after SignOnBean.setTellerIdAlways and clear.
	 */
	public static void main(String[] args) {

		ContextRegistry registry = ContextRegistry.getInstance();
		TxContext ctx = registry.getContext("111");

		DataTable table = ctx.getTable("FM080200");

		ctx.getField("DESK_TELLERID").value = "123";
		ctx.getField("ABR_ODD_FEE").value = "ABR_ODD_FEE";

		TField field = null;
		field = ctx.getField("DESK_TELLERID");
		System.out.println("DESK_TELLERID:" + field.value);
		field = ctx.getField("ABR_ODD_FEE");
		System.out.println("ABR_ODD_FEE:" + field.value);

		UserContext userContext = new UserContext();
		userContext.setUserId("111");
		SignOnBean.setTellerIdAlways(userContext);
		ctx.clear();

		field = ctx.getField("DESK_TELLERID");
		System.out.println("DESK_TELLERID:" + field.value);
		field = ctx.getField("ABR_ODD_FEE");
		System.out.println("ABR_ODD_FEE:" + field.value);
	}

	/**
	 * Returns null for an unknown grid; a new table takes the grid's items as columns with default
	 * zeros.
	 */
	public DataTable getTable(String name) {
		if (tables.containsKey(name) == false) {
			DataTable table = new DataTable();
			com.norvono.tft.GridDef g = com.norvono.tft.DictLoader.getInstance()
					.getGrid(name);
			if (g == null)
				return null;
			table.tableName = g.getName();
			table.setColumns(g.items);
			tables.put(name, table);
			return table;
		} else {
			return (DataTable) tables.get(name);
		}
	}

	/**
	 * Keeps charts in their own map, apart from the tables cached by getTable.
	 */
	public ReportTable getChart(String name) {
		if (charts.containsKey(name) == false) {
			ReportTable table = new ReportTable();
			com.norvono.tft.GridDef g = com.norvono.tft.DictLoader.getInstance()
					.getGrid(name);
			if (g == null)
				return null;
			table.title = g.getName();
			charts.put(name, table);
			return table;
		} else {
			return (ReportTable) charts.get(name);
		}
	}

	/**
	 * 清除本地上下文中的fields/tables
	 */
	public void clear() {
		System.out.println("---------------------------------------------");
		System.out.println("txclear() .......");
		System.out.println("---------------------------------------------");
		// Fields marked always stay, fields marked reverse stay this time with the mark removed so
		// the next clear drops them, and the rest are removed under their name member.
		Enumeration keys = fields.elements();
		while (keys.hasMoreElements()) {
			TField field = (TField) keys.nextElement();
			if (field == null || field.always)
				continue;
			if (field.reverse) {
				field.reverse = false;
				continue;
			}
			fields.remove(field.name);
		}

		// Tables follow the same rules and are removed under tableName, while every chart is
		// dropped.
		keys = tables.elements();
		while (keys.hasMoreElements()) {
			DataTable table = (DataTable) keys.nextElement();
			if (table == null || table.always)
				continue;
			if (table.reverse) {
				table.reverse = false;
				continue;
			}
			tables.remove(table.tableName);
		}
		charts.clear();
	}

}
