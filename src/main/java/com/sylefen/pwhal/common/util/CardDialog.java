/*
 * Shows an AlertDialog that lists string options in a RecyclerView above a cancel button. Tapping
 * an option or the cancel button first dismisses the dialog, then calls the SelectListener: an
 * option reports action 0 with its position, and cancel reports action 13 with index 0. The dialog
 * itself exists only after show(), which sets a window type chosen by SDK level before displaying
 * it. The click handlers and dismiss() all use that dialog field, so show() must come first.
 */
package com.sylefen.pwhal.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylefen.pwhal.common.R;

import java.util.Arrays;
import java.util.List;

public class CardDialog {

    public static class Builder {
        private AlertDialog dialog;
        private SelectListener selectListener;
        private LayoutInflater inflater;
        private OptionsAdapter adapter;
        private AlertDialog.Builder dialogBuilder;

        /**
         * Arrays.asList gives a list view backed by the array, so later writes to that array
         * change what the adapter shows.
         */
        public Builder(Context context, String[] options, SelectListener selectListener) {
            this(context, Arrays.asList(options), selectListener);
        }

        Builder(Context context, List<String> options, SelectListener selectListener) {
            this.selectListener = selectListener;
            inflater = LayoutInflater.from(context);
            // The view is inflated with no parent because the dialog builder attaches it.
            View view = inflater.inflate(R.layout.menu_dialog, null);
            Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            RecyclerView rvMenuOptions = (RecyclerView) view.findViewById(R.id.rvMenuOptions);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

            adapter = new OptionsAdapter(options);
            dialogBuilder = new AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Light_Dialog);
            dialogBuilder.setView(view);
            dialogBuilder.setTitle(context.getString(R.string.dial_title_choose_an_option));
            // Since the dialog cannot be cancelled, the back key and outside touches do not close
            // it; only the cancel button or a tapped option do.
            dialogBuilder.setCancelable(false);
            rvMenuOptions.setAdapter(adapter);
            rvMenuOptions.setLayoutManager(linearLayoutManager);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here dialog is the field set in show(); it is null until then.
                    dialog.dismiss();
                    // 13: cancelled by the user
                    selectListener.onSelectListener(13, 0);
                }
            });
        }

        public Builder setTitle(String title) {
            dialogBuilder.setTitle(title);
            return this;
        }

        public interface SelectListener {
            void onSelectListener(int action, int index);
        }

        /**
         * Each call builds a new dialog and replaces the stored reference, so dismiss() only
         * reaches the latest one.
         */
        public AlertDialog show() {
            dialog = dialogBuilder.create();

            int flag;
            // From API 26 the overlay type is used, before that the system alert type, and below
            // API 25 the toast type. Showing over other apps needs the matching overlay
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                flag = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                //7.0 and lower than 7.0
                flag = WindowManager.LayoutParams.TYPE_TOAST;
            }
            // The window type must be set before show(), as changing it afterwards does not affect
            // the window already added.
            dialog.getWindow().setType(flag);
            dialog.show();
            return dialog;
        }

        /**
         * This relies on show() having run, since dialog is null before that.
         */
        public void dismiss() {
            dialog.dismiss();
        }

        /**
         * As an inner class it reuses the builder's inflater, dialog and selectListener.
         */
        private class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {
            List<String> list;

            OptionsAdapter(List<String> options) {
                list = options;
            }

            @Override
            public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.dialog_item, parent, false);
                return new OptionViewHolder(view);
            }

            @Override
            public void onBindViewHolder(final OptionViewHolder holder, int position) {
                holder.tvOption.setText(list.get(position));
                holder.tvOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time rather than captured at bind time,
                        // because rows can move; it can be RecyclerView.NO_POSITION (-1).
                        dialog.dismiss();
                        // 0: option selected
                        selectListener.onSelectListener(0, holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return list.size();
            }

            class OptionViewHolder extends RecyclerView.ViewHolder {
                TextView tvOption;

                OptionViewHolder(View itemView) {
                    super(itemView);
                    tvOption = itemView.findViewById(R.id.tvOption);
                }
            }

        }
    }
}
