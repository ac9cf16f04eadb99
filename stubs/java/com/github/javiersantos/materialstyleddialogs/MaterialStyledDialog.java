// Stand-in for MaterialStyledDialogs (not served), built on the served material-dialogs
// MaterialDialog: the header drawable above the title and the description (with an optional
// divider and the custom view below), the positive and negative buttons with their callbacks,
// and the cancelable and scrollable options. The icon and dialog animations are accepted and not
// played.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {
    private final MaterialDialog dialog;

    private MaterialStyledDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private Style style = Style.HEADER_WITH_ICON;
        private Integer headerDrawable;
        private CharSequence title;
        private CharSequence description;
        private CharSequence positive;
        private CharSequence negative;
        private MaterialDialog.SingleButtonCallback onPositive;
        private MaterialDialog.SingleButtonCallback onNegative;
        private View customView;
        private boolean divider;
        private boolean cancelable = true;
        private boolean scrollable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setHeaderDrawable(Integer drawableRes) {
            headerDrawable = drawableRes;
            return this;
        }

        /**
         * The argument is ignored in this stub, so no icon animation plays; the library animates
         * the header icon when asked.
         */
        public Builder withIconAnimation(Boolean withAnimation) {
            return this;
        }

        /**
         * Both arguments are ignored in this stub, so the dialog opens without the chosen
         * animation; the library animates the dialog's entry at the given speed.
         */
        public Builder withDialogAnimation(Boolean withAnimation, Duration duration) {
            return this;
        }

        public Builder withDivider(Boolean withDivider) {
            divider = withDivider;
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setScrollable(Boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleRes) {
            return setTitle(context.getText(titleRes));
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setDescription(int descriptionRes) {
            return setDescription(context.getText(descriptionRes));
        }

        public Builder setPositiveText(CharSequence text) {
            positive = text;
            return this;
        }

        public Builder setPositiveText(int textRes) {
            return setPositiveText(context.getText(textRes));
        }

        public Builder setNegativeText(CharSequence text) {
            negative = text;
            return this;
        }

        public Builder setNegativeText(int textRes) {
            return setNegativeText(context.getText(textRes));
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder setCustomView(View view) {
            customView = view;
            return this;
        }

        public MaterialStyledDialog build() {
            int pad = dp(16);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            if (headerDrawable != null) {
                ImageView header = new ImageView(context);
                header.setImageResource(headerDrawable);
                header.setScaleType(ImageView.ScaleType.CENTER_CROP);
                content.addView(header, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp(style == Style.HEADER_WITH_TITLE ? 96 : 64)));
            }
            if (title != null) {
                TextView titleView = text(title, 20);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                content.addView(titleView);
            }
            if (description != null) {
                content.addView(text(description, 16));
            }
            if (divider) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#E0E0E0"));
                content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
            }
            if (customView != null) {
                content.addView(customView);
            }
            content.setPadding(0, 0, 0, pad / 2);

            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .customView(content, scrollable)
                    .cancelable(cancelable);
            if (positive != null) {
                builder.positiveText(positive);
            }
            if (negative != null) {
                builder.negativeText(negative);
            }
            if (onPositive != null) {
                builder.onPositive(onPositive);
            }
            if (onNegative != null) {
                builder.onNegative(onNegative);
            }
            return new MaterialStyledDialog(builder.build());
        }

        public MaterialStyledDialog show() {
            MaterialStyledDialog dialog = build();
            dialog.show();
            return dialog;
        }

        private TextView text(CharSequence value, int sizeSp) {
            TextView view = new TextView(context);
            view.setText(value);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            view.setTextColor(Color.parseColor("#212121"));
            int pad = dp(16);
            view.setPadding(pad, pad / 2, pad, pad / 2);
            return view;
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
