/*
 * Supplies the panels table schema to DatabaseTable. Each row is one panel of a page, linked by
 * page_row_id and numbered by panel_number, and a single lazily created instance is shared.
 */
package app.books.database;

import app.database.DatabaseTable;

/**
 * Database table holding the panels of each page as corner coordinates.
 */
public class PanelsTable extends DatabaseTable {
    private static PanelsTable instance;

    private PanelsTable () {
        super("panels");
    }

    public static PanelsTable get () {
        if (instance == null) {
            instance = new PanelsTable();
        }
        return instance;
    }

    @Override
    protected String getCreateTableSql () {
        final String tableName = "panels";

        // fields
        final String columnRowId = "row_id";
        // page_row_id has no foreign key clause, so the database neither checks it nor deletes
        // panels along with their page.
        final String columnPageRowId = "page_row_id";
        final String columnPanelNumber = "panel_number";
        final String columnMaskColor = "mask_color";
        // The four transform columns are nullable REALs, so a panel can be stored without
        // coordinates, and no CHECK keeps x1 below x2 or y1 below y2.
        final String columnTransformX1 = "transform_x1";
        final String columnTransformX2 = "transform_x2";
        final String columnTransformY1 = "transform_y1";
        final String columnTransformY2 = "transform_y2";

        final StringBuilder sb = new StringBuilder();

        // @formatter:off
			sb.append("CREATE TABLE ").append(tableName)
				.append(" (")
				.append(columnRowId).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(columnPageRowId).append(" INTEGER NOT NULL,")
				.append(columnPanelNumber).append(" INTEGER NOT NULL,")
				.append(columnMaskColor).append(" INTEGER,")
				.append(columnTransformX1).append(" REAL,")
				.append(columnTransformX2).append(" REAL,")
				.append(columnTransformY1).append(" REAL,")
				.append(columnTransformY2).append(" REAL")
				.append(");");
			// @formatter:on

        return sb.toString();
    }

    @Override
    protected String[] getIndexSql () {
        // Neither indexes nor triggers are declared for this table.
        return null;
    }

    @Override
    protected String[] getTriggerSql () {
        return null;
    }
}
