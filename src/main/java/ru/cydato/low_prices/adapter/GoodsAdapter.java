/*
 * Feeds a goods ListView, filling each row with an OfferHelper's picture, name and price plus a
 * currency mark. Rows are recycled through a ViewHolder kept in the view's tag. On every bind,
 * listeners tied to that row's position are reattached. The "more" button opens InfoActivity for
 * the offer's ID. The star button adds the offer to the favorites database, or in favorites mode
 * deletes it from both the database and the list. addItems appends a page and refreshItems
 * replaces the contents; both redraw the list.
 */
package ru.cydato.low_prices.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ru.cydato.low_prices.R;
import ru.cydato.low_prices.activity.InfoActivity;
import ru.cydato.low_prices.database.FavoritesDataBase;
import ru.cydato.low_prices.fragment.ListGoodsFragment;
import ru.cydato.low_prices.helpers.OfferHelper;
import ru.cydato.low_prices.locale.LocaleHelper;

public class GoodsAdapter extends BaseAdapter {

    public static final int FLAG_NORMAL_MODE = 0;
    public static final int FLAG_FAVORITE_STATE = 1;
    /**
     * Static, so the mode given to the most recently built adapter applies to every instance. It
     * only picks the star or delete icon; what a click does is decided by ListGoodsFragment.FLAG.
     */
    private static int flag;
    private Context context;
    private List<OfferHelper> arrayList;
    /**
     * Set by each getView call and then read by onMoreClick and onLikedClick, so those must run
     * after it is assigned for the current row.
     */
    private ViewHolder holder;
    private FavoritesDataBase dataBase;
    private Intent intent;
    private AppCompatActivity activity;

    public GoodsAdapter(Context c, ArrayList<OfferHelper> arr, int f) {
        this.context = c;
        this.arrayList = arr;
        flag = f;
        // The context must be an AppCompatActivity, or this cast throws; it is used to start
        // InfoActivity.
        activity = (AppCompatActivity) context;

        // DB;
        dataBase = new FavoritesDataBase(c);

    }

    public void addItems(ArrayList<OfferHelper> arr) {
        // The list given to the constructor is kept without copying, so this also grows the
        // caller's list.
        arrayList.addAll(arr);
        this.notifyDataSetChanged();
    }
    public void refreshItems(ArrayList<OfferHelper> arr) {
        arrayList.clear();
        arrayList.addAll(arr);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so IDs change when items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A new row is inflated only when there is no recycled view; otherwise its holder comes
        // back from the tag.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item, parent, false);
            holder = new ViewHolder();

            holder.imageView = v.findViewById(R.id.img);
            holder.tvName = v.findViewById(R.id.name);
            holder.tvPrice = v.findViewById(R.id.price);
            holder.btMore = v.findViewById(R.id.btMore);
            holder.btLiked = v.findViewById(R.id.btFavorite);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        Picasso.with(context).load(arrayList.get(position).getPicture()).into(holder.imageView);
        holder.tvName.setText(arrayList.get(position).getName());
        holder.tvPrice.setText(arrayList.get(position).getPrice() + LocaleHelper.getNeedCurrencyMark());

        // Меняем ресурс кнопки "Добавить в избранное" в режиме отображения избранного;
        switch (flag) {
            case FLAG_NORMAL_MODE:
                holder.btLiked.setImageResource(R.mipmap.ic_star_rate_white_18dp);
                break;
            case FLAG_FAVORITE_STATE:
                holder.btLiked.setImageResource(R.mipmap.ic_delete_white_24dp);
                break;
        }

        // Listeners are replaced on every bind, so a recycled row never keeps the position of the
        // item it showed before.
        onMoreClick(position);
        onLikedClick(position);

        return v;
    }

    private static class ViewHolder {
        public ImageView imageView;
        public TextView tvName;
        public TextView tvPrice;
        public Button btMore;
        public ImageView btLiked;
    }

    private void onMoreClick(final int position) {
        holder.btMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, InfoActivity.class);
                // Only the offer ID is passed, under the key "param1".
                intent.putExtra("param1", arrayList.get(position).getID());
                activity.startActivity(intent);
            }
        });
    }

    private void onLikedClick(final int position) {
        holder.btLiked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database is opened for each click and closed at the end of the handler.
                dataBase.open();
                // Если мы находимся в режиме просмотра Избранного то удаляем элемент, при нажатии на
                // соответствующую кнопку;
                if (ListGoodsFragment.FLAG == ListGoodsFragment.FLAG_FAVORITE) {
                    dataBase.delRec(arrayList.get(position).getID());
                    // After the removal, later items shift down one position (deleting 1 of
                    // [0,1,2] moves the old 2 to 1); notifyDataSetChanged rebinds rows so their
                    // listeners get the new positions.
                    arrayList.remove(position);
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.toast_delete), Toast.LENGTH_SHORT).show();
                    GoodsAdapter.this.notifyDataSetChanged();
                } else if (!dataBase.checkIsDataAlready(arrayList.get(position).getID())) {
                    // Если режим стандартный - добавляем элемент в базу данных, если его там нет;
                    dataBase.addRec(arrayList.get(position).getID(),
                            arrayList.get(position).getName(),
                            arrayList.get(position).getPrice(),
                            arrayList.get(position).getCurrcy(),
                            arrayList.get(position).getPID(),
                            arrayList.get(position).getDescr(),
                            arrayList.get(position).getPicture(),
                            arrayList.get(position).getCommRate(),
                            arrayList.get(position).getURL());
                    // Adding happens only after the lookup found no existing record with this ID,
                    // so repeated taps don't create duplicates.
                    Toast.makeText(context, context.getResources().getString(R.string.toast_add), Toast.LENGTH_SHORT).show();
                } else {
                    // Если уже есть - выводим соответствующий Toast;
                    Toast.makeText(context, context.getResources().getString(R.string.toast_already), Toast.LENGTH_SHORT).show();
                }
                dataBase.close();
            }
        });
    }

}
