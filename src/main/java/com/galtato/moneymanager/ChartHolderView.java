/*
 * Builds a chart screen from intent extras. onCreate turns "from" and "to" into an inclusive
 * millisecond range. It fills three parallel lists (labels, expenses, incomes) through
 * sumPerCategory or sumPerPeriod, then adds a ChartView and a text legend that both read those
 * lists. The lists must be complete before the views are added, because ChartView draws from them
 * on every onDraw and legendText reads them once. Index i means the same group in every list, so
 * both summing methods add one entry to each of the three lists per group.
 */
package com.galtato.moneymanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.model.Category;
import com.galtato.moneymanager.model.Item;
import com.galtato.moneymanager.util.Amount;
import com.galtato.moneymanager.util.CurrencyFormator;
import com.galtato.moneymanager.util.DateFormator;
import com.galtato.moneymanager.util.Formator;
import com.galtato.moneymanager.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chart of the items between the extras "from" and "to" (whole days, in ms). Type 0 is an XY
 * chart of expense and income bars per day (grouping 0) or per month (grouping 2); type 1 is a pie
 * of the expense (grouping 0) or income (grouping 1) per category. A legend under the chart lists
 * each group with its sums.
 */
public class ChartHolderView extends CommonActivity {
	/**
	 * Pie slice and swatch colours, reused in order through i % 10 once there are more than ten
	 * groups.
	 */
	private static final int[] COLORS = { 0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA,
		0xFF00ACC1, 0xFF6D4C41, 0xFFC0CA33, 0xFF3949AB, 0xFFD81B60 };

	protected List<String> labels = new ArrayList<String>();
	protected List<Amount> expenses = new ArrayList<Amount>();
	protected List<Amount> incomes = new ArrayList<Amount>();
	/**
	 * Set from the extra "type" being 1; it picks both the summing method in onCreate and the
	 * drawing method in ChartView.onDraw.
	 */
	protected boolean pie;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chartholderview);

		Bundle extra = getIntent().getExtras();
		pie = extra.getInt("type", 0) == 1;
		int grouping = extra.getInt("grouping", 0);
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(extra.getLong("from"));
		Util.normalizeCalendar(from);
		Calendar to = Calendar.getInstance();
		to.setTimeInMillis(extra.getLong("to"));
		Util.normalizeCalendar(to);
		// After normalizing, moving to the next day and subtracting 1 ms makes end the last
		// millisecond before that next day, so items anywhere on the "to" day are included.
		to.add(Calendar.DATE, 1);
		long end = to.getTimeInMillis() - 1;

		// For a pie, grouping is passed on as the item type to sum; for bars it chooses day or
		// month steps.
		if (pie)
			sumPerCategory(from.getTimeInMillis(), end, grouping);
		else
			sumPerPeriod(from, end, grouping);

		LinearLayout chart = (LinearLayout) findViewById(R.id.chart);
		float density = getResources().getDisplayMetrics().density;
		// Fixed chart height of 260 dp, converted to pixels with the screen density.
		chart.addView(new ChartView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (260 * density)));
		TextView legend = new TextView(this);
		legend.setTextSize(16);
		legend.setTextColor(Color.BLACK);
		legend.setText(legendText());
		chart.addView(legend);
	}

	@Override
	public void onResume() {
		super.onResume();
		gaPage("ChartHolderView");
	}

	/**
	 * One group a day or a month from start up to end, each with its expense and income sums.
	 */
	protected void sumPerPeriod(Calendar start, long end, int grouping) {
		DateFormator df = Formator.getDateFormator();
		int step = grouping == ReportsView.MODE_MONTH ? Calendar.MONTH : Calendar.DATE;
		Calendar mark = (Calendar) start.clone();
		// Month groups start on the 1st, so the first bound can lie before start; items still come
		// only from start onward, because the query below uses start.
		if (grouping == ReportsView.MODE_MONTH)
			mark.set(Calendar.DATE, 1);
		List<Long> bounds = new ArrayList<Long>();
		// One bound per step while the step start is within end; e.g. daily steps from Mar 3 with
		// end at the last ms of Mar 5 give the bounds Mar 3, Mar 4 and Mar 5.
		while (mark.getTimeInMillis() <= end) {
			bounds.add(mark.getTimeInMillis());
			labels.add(grouping == ReportsView.MODE_MONTH ? df.getCompactMonthStringList()[mark.get(Calendar.MONTH)] + " " + mark.get(Calendar.YEAR)
					: df.formatFullDate(mark.getTime()));
			expenses.add(new Amount());
			incomes.add(new Amount());
			mark.add(step, 1);
		}
		for (Item item : dataPool.queryItem(start.getTimeInMillis(), end, -1, -1)) {
			// Walks back from the last bound to the latest one not after the item's time; e.g.
			// with the bounds above, an item at Mar 4 15:00 skips Mar 5 and stops at index 1. The
			// i > 0 stop puts anything earlier than every bound into group 0, and any item that is
			// not income is added to expenses.
			int i = bounds.size() - 1;
			while (i > 0 && bounds.get(i) > item.getMiliSeconds())
				i--;
			(item.type == Item.TYPE_INCOME ? incomes : expenses).get(i).add(item.amount);
		}
	}

	/**
	 * One group a category, with the sum of its items of the given type.
	 */
	protected void sumPerCategory(long start, long end, int itemType) {
		// Insertion order keeps categories in the order they first appear in the query result,
		// which fixes their label, slice and colour order.
		Map<Integer, Amount> sums = new LinkedHashMap<Integer, Amount>();
		for (Item item : dataPool.queryItem(start, end, -1, itemType)) {
			if (!sums.containsKey(item.catId))
				sums.put(item.catId, new Amount());
			sums.get(item.catId).add(item.amount);
		}
		// Each category adds to all three lists; the list of the other type gets a zero Amount, so
		// the indexes stay aligned.
		for (Map.Entry<Integer, Amount> entry : sums.entrySet()) {
			Category cat = dataPool.getCategory(entry.getKey());
			// A category that getCategory cannot find still gets a group, with an empty label.
			labels.add(cat != null ? cat.getName() : "");
			(itemType == Item.TYPE_INCOME ? incomes : expenses).add(entry.getValue());
			(itemType == Item.TYPE_INCOME ? expenses : incomes).add(new Amount());
		}
	}

	protected String legendText() {
		CurrencyFormator cf = Formator.getCurrencyFormator();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < labels.size(); i++) {
			// Groups with no expense and no income are left out of the legend, though they still
			// take a slot in the bar chart.
			if (expenses.get(i).equalZero() && incomes.get(i).equalZero())
				continue;
			sb.append(labels.get(i)).append(":");
			// Each legend line shows only the non-zero sums: expenses through formatExpense and
			// incomes through formatNumber.
			if (!expenses.get(i).equalZero())
				sb.append(" ").append(cf.formatExpense(expenses.get(i), true));
			if (!incomes.get(i).equalZero())
				sb.append(" ").append(cf.formatNumber(incomes.get(i), true));
			sb.append("\n");
		}
		return sb.toString();
	}

	private class ChartView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public ChartView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			// Label text of 12 sp, scaled by the user's font scale through scaledDensity.
			paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (pie)
				drawPie(canvas);
			else
				drawBars(canvas);
		}

		private void drawPie(Canvas canvas) {
			// Slices share the total of both sums over all groups. With a total of 0 nothing is
			// drawn, which also keeps the sweep division below from dividing by zero.
			long total = 0;
			for (int i = 0; i < labels.size(); i++)
				total += expenses.get(i).toDatabase() + incomes.get(i).toDatabase();
			if (total <= 0)
				return;
			// The pie takes at most 60% of the width, leaving room for the legend on its right,
			// and sits 4 px inside the view.
			float size = Math.min(getWidth() * 0.6f, getHeight()) - 8;
			RectF oval = new RectF(4, 4, 4 + size, 4 + size);
			// Starts at the top (-90°) and goes clockwise; e.g. groups of 300 and 100 get 270° and
			// 90°.
			float angle = -90;
			for (int i = 0; i < labels.size(); i++) {
				float sweep = 360f * (expenses.get(i).toDatabase() + incomes.get(i).toDatabase()) / total;
				paint.setColor(COLORS[i % COLORS.length]);
				canvas.drawArc(oval, angle, sweep, true, paint);
				// Legend rows sit right of the pie, 1.4 text heights apart. The colour is set back
				// to black for the text, and the next pass sets the next slice colour.
				float y = 8 + (i + 1) * paint.getTextSize() * 1.4f;
				canvas.drawRect(size + 12, y - paint.getTextSize(), size + 12 + paint.getTextSize(), y, paint);
				paint.setColor(Color.BLACK);
				canvas.drawText(labels.get(i), size + 16 + paint.getTextSize(), y, paint);
				angle += sweep;
			}
		}

		private void drawBars(Canvas canvas) {
			// Starts at 1, so the scaling below never divides by zero when every sum is zero.
			long max = 1;
			for (int i = 0; i < labels.size(); i++)
				max = Math.max(max, Math.max(expenses.get(i).toDatabase(), incomes.get(i).toDatabase()));
			// Leaves 1.5 text heights under the axis for the first and last labels.
			float bottom = getHeight() - paint.getTextSize() * 1.5f;
			float slot = (float) getWidth() / Math.max(1, labels.size());
			for (int i = 0; i < labels.size(); i++) {
				float x = i * slot;
				paint.setColor(0xFFE53935);
				// Within each slot the expense bar spans 10% to 50% and the income bar 50% to 90%,
				// scaled to the largest sum; e.g. with max 5000 an expense of 2500 reaches half of
				// bottom.
				canvas.drawRect(x + slot * 0.1f, bottom - bottom * expenses.get(i).toDatabase() / max, x + slot / 2, bottom, paint);
				paint.setColor(0xFF43A047);
				canvas.drawRect(x + slot / 2, bottom - bottom * incomes.get(i).toDatabase() / max, x + slot * 0.9f, bottom, paint);
			}
			paint.setColor(Color.BLACK);
			canvas.drawLine(0, bottom, getWidth(), bottom, paint);
			// Only the first and last labels are drawn, the last one right-aligned, so a long run
			// of groups does not overlap its labels.
			canvas.drawText(labels.isEmpty() ? "" : labels.get(0), 2, getHeight() - 4, paint);
			if (labels.size() > 1) {
				String last = labels.get(labels.size() - 1);
				canvas.drawText(last, getWidth() - paint.measureText(last) - 2, getHeight() - 4, paint);
			}
		}
	}
}
