/*
 * Shows the Information items passed under the INFORMATION argument in a non-cancelable dialog,
 * each row with an optional date and an HTML message whose links can be tapped. onCreateDialog
 * builds the window, collapses repeated dates and attaches the adapter. onActivityCreated then
 * sizes the window and installs a dismiss listener. The host activity must implement
 * OnShowListener, which onAttach checks; whenever the dialog is dismissed, InfoListDismissListener
 * calls onShow on it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.core.base.BaseLoginActivity;
import app.core.listener.OnShowListener;

import com.garrebex.vlj_common.connection.bean.Information;
import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_v_b1.R;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

public class InfoListDialogFragment extends android.support.v4.app.DialogFragment {
    /**
     * The host activity, captured in onAttach and read by InfoListDismissListener through
     * getCallback.
     */
    private OnShowListener callback;

    public InfoListDialogFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();

        //幅指定
        WindowManager.LayoutParams lalams = dialog.getWindow().getAttributes();
        // Runs after onCreateDialog, so the window already exists. Each side is 90% of the screen,
        // truncated to int: a 1080x1920 display gives a 972x1728 px dialog.
        DisplayMetrics metrix = getResources().getDisplayMetrics();
        lalams.width = (int) (metrix.widthPixels * 0.90f);
        lalams.height = (int) (metrix.heightPixels * 0.90f);
        dialog.getWindow().setAttributes(lalams);

        dialog.setOnDismissListener(new InfoListDismissListener(this));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with ClassCastException when the activity lacks OnShowListener,
        // instead of failing later on dismiss.
        if (activity instanceof OnShowListener) {
            this.callback = ((OnShowListener) activity);
        } else {
            throw new ClassCastException();
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        //タイトル非表示
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //レイアウト設定
        dialog.setContentView(R.layout.fragment_dialog_info_list);

        dialog.setCanceledOnTouchOutside(false);

        dialog.setCancelable(false);

        //戻るキー・検索キーを無効にする
        dialog.setOnKeyListener(new InfoListKeyListener(this));

        Bundle args = getArguments();
        // Only adjacent equal dates are collapsed below, so the order of this list decides which
        // dates are hidden.
        List<Information> information = args.getParcelableArrayList("INFORMATION");

        String prev = null;
        List<Information> informationList = new ArrayList<Information>();
        // prev keeps the previous item's original date rather than the cleared one, so a run A, A,
        // A becomes A, null, null. The Information objects from the arguments are changed in
        // place.
        for (Information info : information) {
            String label = info.getInfo_start_day();
            // An empty or null previous date never matches, which also keeps prev.equals from
            // being called on null.
            if (!TextUtils.isEmpty(prev) && prev.equals(label)) {
                info.setInfo_start_day(null);
            }
            informationList.add(info);
            prev = label;
        }
        TextView infoTextView = (TextView) dialog.findViewById(R.id.informationTitleTextView);
        infoTextView.setText(((BaseLoginActivity) getActivity()).getLocalizedResourceString("C26"));

        TextViewPlus okBtn = (TextViewPlus) dialog.findViewById(R.id.information_ok);
        okBtn.setText(((BaseLoginActivity) getActivity()).getLocalizedResourceString("C27"));
        // This listener only dismisses; the host is notified by the dismiss listener set in
        // onActivityCreated.
        okBtn.setOnClickListener(new InfoListOkListener(this));

        ListView lv = (ListView) dialog.findViewById(R.id.information_list);
        lv.setAdapter(new InformationAdapter(getActivity(), informationList));

        return dialog;
    }

    public static OnShowListener getCallback(InfoListDialogFragment fragment) {
        return fragment.callback;
    }

    /**
     * Adapter over the prepared list; each position doubles as its item id, and rows are recycled
     * through InformationViewHolder.
     */
    private class InformationAdapter extends BaseAdapter {
        private List<Information> informations;
        private LayoutInflater inflater;

        public InformationAdapter(Context context, List<Information> informations) {
            this.inflater = LayoutInflater.from(context);
            this.informations = informations;
        }

        @Override
        public int getCount() {
            return this.informations.size();
        }

        @Override
        public Object getItem(int position) {
            return this.informations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            InformationViewHolder holder;

            // Inflates a row only when the ListView offers no recycled view, and stores its holder
            // in the view tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_dialog_info_list_row, null);
                holder = new InformationViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (InformationViewHolder) convertView.getTag();
            }

            holder.bind(informations.get(position));

            return convertView;
        }
    }

    static class InformationViewHolder {

        private TextView dateView;
        private TextView messageView;

        public InformationViewHolder(View view) {

            this.dateView = (TextView) view.findViewById(R.id.information_date);
            this.messageView = (TextView) view.findViewById(R.id.information_message);
            //リンクを解決しリンク先に飛べるようにするため
            this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        public void bind(Information information) {

            // Dates cleared by the collapsing loop, or empty from the start, hide the date view.
            // The explicit VISIBLE branch is needed because a recycled row may have been hidden
            // before.
            if (TextUtils.isEmpty(information.getInfo_start_day())) {
                dateView.setVisibility(View.GONE);
            } else {
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(information.getInfo_start_day());
            }

            // Renders the message as HTML with images dropped and unknown tags ignored; links can
            // be tapped because of the movement method set in the constructor.
            messageView.setText(Html.fromHtml(information.getInfo(), new NoOpImageGetter(), new NoOpTagHandler()));
        }
    }

    /**
     * htmlの画像は読み込まない
     */
    static class NoOpImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String s) {
            return null;
        }
    }

    /**
     * Does nothing for tags that Html does not handle itself, so those tags add no formatting.
     */
    static class NoOpTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean b, String s, Editable editable, XMLReader xmlReader) {
        }
    }
}
