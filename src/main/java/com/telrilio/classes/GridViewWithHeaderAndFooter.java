package com.telrilio.classes;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * GridView with header rows above its items, like ListView.addHeaderView. Each header takes a
 * whole row: the grid's adapter is wrapped so that every header fills the first cell of a row
 * (drawn across the grid's full width) followed by empty cells, and the items start on the next
 * row. Positions passed to the item listeners count these cells. Headers are added before
 * setAdapter.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final ArrayList<HeaderInfo> headers = new ArrayList<>();
    private HeaderGridAdapter headerAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a header row holding v. data is what getItemAtPosition gives for it; a header that is
     * not selectable cannot be clicked.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        HeaderInfo info = new HeaderInfo();
        FullWidthLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        info.view = container;
        info.data = data;
        info.isSelectable = isSelectable;
        headers.add(info);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Without headers the adapter goes in unwrapped and positions are the adapter's own.
        if (headers.isEmpty()) {
            headerAdapter = null;
            super.setAdapter(adapter);
        } else {
            headerAdapter = new HeaderGridAdapter(headers, adapter);
            // Before the first measure the grid's column count may not be positive; 1 keeps the
            // cell arithmetic from dividing by zero.
            headerAdapter.numColumns = Math.max(1, getNumColumns());
            super.setAdapter(headerAdapter);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only once the grid has measured; when it differs from the one
        // the wrapper used, the header rows are laid out again with the new count.
        if (headerAdapter != null && getNumColumns() > 0 && headerAdapter.numColumns != getNumColumns()) {
            headerAdapter.numColumns = getNumColumns();
            headerAdapter.notifyDataSetChanged();
            // Measured again so the grid's size reflects the header rows with the new column
            // count.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    static class HeaderInfo {
        View view;
        Object data;
        boolean isSelectable;
    }

    /**
     * Holds a header in the first cell of its row, measured as wide as the grid so it runs over
     * the row's other (empty) cells.
     */
    class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            // Before the grid has a width its padding would make this negative, hence the floor at
            // 0.
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * An empty cell beside a header, as tall as that header so the next row starts below it.
     */
    static class PlaceholderView extends View {

        final View header;

        PlaceholderView(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height follows the header's last measured height, so the empty cells never make the
            // row taller.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    static class HeaderGridAdapter implements WrapperListAdapter {

        final ArrayList<HeaderInfo> headers;
        final ListAdapter adapter;
        final DataSetObservable observable = new DataSetObservable();
        int numColumns = 1;

        HeaderGridAdapter(ArrayList<HeaderInfo> headers, ListAdapter adapter) {
            this.headers = headers;
            this.adapter = adapter;
        }

        int headerCells() {
            // With 2 headers and 3 columns positions 0 to 5 are header cells: 0 and 3 hold the
            // headers, 1, 2, 4 and 5 are empty.
            return headers.size() * numColumns;
        }

        void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public boolean isEmpty() {
            // Headers do not count here: with no items the grid reports empty even when headers
            // are shown.
            return adapter == null || adapter.isEmpty();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerCells()) {
                // Only a row's first cell carries the header's data; the empty cells give null.
                return position % numColumns == 0 ? headers.get(position / numColumns).data : null;
            }
            return adapter == null ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerCells() || adapter == null) {
                return -1;
            }
            return adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                View header = headers.get(position / numColumns).view;
                if (position % numColumns == 0) {
                    return header;
                }
                // The grid does not recycle views of the header type, so each empty cell is made
                // anew.
                return new PlaceholderView(parent.getContext(), header);
            }
            // Items follow the header cells: with 6 header cells grid position 6 is adapter item
            // 0.
            return adapter.getView(position - headerCells(), convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
            }
            return adapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter == null ? 1 : adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // The empty cells beside a header are never enabled.
            return headers.isEmpty() && (adapter == null || adapter.areAllItemsEnabled());
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerCells()) {
                // Only a header's own cell can be clicked, and only when it was added as
                // selectable.
                return position % numColumns == 0 && headers.get(position / numColumns).isSelectable;
            }
            return adapter.isEnabled(position - headerCells());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // The grid hears both the wrapper's own notices (column changes) and the wrapped
            // adapter's data changes.
            observable.registerObserver(observer);
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
            if (adapter != null) {
                adapter.unregisterDataSetObserver(observer);
            }
        }
    }
}
