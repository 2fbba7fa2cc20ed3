/*
 * Base ListView adapter for one data list and one item layout. getView obtains a ViewHolder,
 * reusing the one stored as the recycled view's tag, and passes it with the item to the subclass's
 * convert. The holder caches child views by id, so findViewById runs once per id for each item
 * view.
 */
package sdk.webview.fmc.com.fmcsdk.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表 Adapter：一个数据列表，一种条目布局
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mInflater = LayoutInflater.from(context);
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(mInflater, convertView, parent, mItemLayoutId);
        // convert also runs on recycled views, so it must reset every child it may have changed
        // for an earlier item.
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item, int position);

    /**
     * 条目布局的 view 缓存
     */
    public static class ViewHolder {
        private final SparseArray<View> mViews = new SparseArray<View>();
        private final View mConvertView;

        private ViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutId) {
            mConvertView = inflater.inflate(layoutId, parent, false);
            mConvertView.setTag(this);
        }

        public static ViewHolder get(LayoutInflater inflater, View convertView, ViewGroup parent, int layoutId) {
            if (convertView == null) {
                return new ViewHolder(inflater, parent, layoutId);
            }
            // The cast holds only for views this holder inflated, since the constructor sets
            // itself as their tag.
            return (ViewHolder) convertView.getTag();
        }

        public View getConvertView() {
            return mConvertView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (V) view;
        }
    }
}
