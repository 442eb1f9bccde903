/*
 * Full-screen dialog showing one Entry in detail. mEntry must be assigned before the fragment
 * first creates its view, and it is saved to the bundle so a recreated fragment can read it back.
 * onCreateView picks a layout by whether the entry has images and fills the text views. It also
 * starts background downloads for the bottle image and the first review's thumbnail, and wires the
 * dismiss button; entries without images offer a feedback email instead. The private task fetches
 * a bitmap with OkHttp off the main thread, then sets it on its ImageView.
 */
package elretia.buzamoto.com.wfepocket;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import wfe.buzamoto.com.wfepocket.model.Entry;
import wfe.buzamoto.com.wfepocket.model.Link;

public class BottleFragment extends DialogFragment {
    private TextView mBottleNumber;
    private TextView mBottleName;
    private TextView mBottleOrigin;
    private TextView mBottleInfo;
    private ImageView mImageView;
    private ImageView mReviewIcon;
    private TextView mReviewTitle;
    private TextView mReviewSource;
    public Entry mEntry;
    private ImageButton mDismissButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // A recreated fragment (rotation, restored process) gets its entry back from the saved state.
        if (savedInstanceState != null) {
            mEntry = (Entry) savedInstanceState.getSerializable("entry");
        }
        // Only the image layout has bottle_image and only the no-image layout has send_button, so
        // the later lookups follow this same test.
        if (mEntry.imageURLs.size() == 0) {
            rootView = inflater.inflate(
                    R.layout.nobottle_info_dialog, container, false);
        } else {
            rootView = inflater.inflate(
                    R.layout.bottle_info_dialog, container, false);
        }

        getDialog().setTitle("");

        mBottleNumber = (TextView) rootView.findViewById(R.id.detail_bottle_num);
        mBottleName = (TextView) rootView.findViewById(R.id.detail_bottle_name);
        mBottleOrigin = (TextView) rootView.findViewById(R.id.detail_bottle_source);
        mBottleInfo = (TextView) rootView.findViewById(R.id.detail_bottle_info);

        // Only the first link is shown, with its title, the host part of its URL and its
        // thumbnail.
        if (!mEntry.links.isEmpty()) {
            mReviewIcon = (ImageView) rootView.findViewById(R.id.review_icon);
            Link link = mEntry.links.get(0);

            mReviewTitle = (TextView) rootView.findViewById(R.id.review_summary);
            mReviewTitle.setText(link.title);

            URL urlObj = null;
            try {
                urlObj = new URL(link.url);
                mReviewSource = (TextView) rootView.findViewById(R.id.review_source);
                mReviewSource.setText(urlObj.getHost());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            new DownloadImageTask(mReviewIcon).execute(link.thumb_url);

        }


        if (mEntry.imageURLs.size() > 0) {
            mImageView = (ImageView) rootView.findViewById(R.id.bottle_image);
            // The first image name is appended to a fixed base address to form the full download
            // URL.
            String url = "https://bottle-images.example/" + mEntry.imageURLs.get(0);

            new DownloadImageTask(mImageView)
                    .execute(url);
        } else {
            Button sendButton = (Button) rootView.findViewById(R.id.send_button);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type narrows the chooser to mail apps.
                    i.setType("message/rfc822");

                    i.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "WFE Pocket Reference feedback");
                    // The body starts with blank lines for the user's own text, then a summary
                    // such as "Barrel 1234 / Name / 12 years / 110 proof".
                    String infoString = "\n\n\n\nBarrel " + mEntry.barrel_number;
                    infoString += " / " + mEntry.bottle_name;
                    infoString += " / " + mEntry.age + " years";
                    infoString += " / " + mEntry.proof + " proof";

                    i.putExtra(Intent.EXTRA_TEXT, infoString);

                    try {
                        // When no app can handle the chooser, the exception is swallowed and the
                        // tap does nothing.
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {

                    }
                }
            });
        }
        mBottleNumber.setText(mEntry.barrel_number);


        // A bottle name of "None" hides the view so it takes no space.
        if (!mEntry.bottle_name.equals("None")) {
            mBottleName.setText(mEntry.bottle_name);
        } else {
            mBottleName.setText("");
            mBottleName.setVisibility(View.GONE);
        }
        mBottleOrigin.setText(mEntry.buyer);

        // Unlike the list rows, every part is always shown. Age "12", proof "110" and count "240"
        // give "12 years / 110pf / 240 bottles / " followed by the top value, and an "Unknown"
        // count reads "Unknown bottles".
        String infoString = mEntry.age + " years";
        infoString += " / " + mEntry.proof + "pf";
        infoString += " / " + mEntry.bottles_produced + " bottles";
        infoString += " / " + mEntry.top;
        mBottleInfo.setText(infoString);


        mDismissButton = (ImageButton) rootView.findViewById(R.id.dismiss);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore step in onCreateView; Entry and Link are Serializable, so the
        // entry fits in the bundle.
        outState.putSerializable("entry", mEntry);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog starts with an empty full-size layout, and DialogFragment then sets the view
        // from onCreateView as its content.
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        // No title bar, a black background, and the window stretched to the full screen.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only urls[0] is used. Returns null on a network error, a non-success status or a failed
         * decode.
         */
        protected Bitmap doInBackground(String... urls) {

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(urls[0]).build();
            Response response = null;
            Bitmap imgBmp = null;
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(response != null && response.isSuccessful()){
               try {
                   imgBmp = BitmapFactory.decodeStream(response.body().byteStream());
               } catch (Exception e) {
                   Log.e("Error", e.getMessage());
                   e.printStackTrace();
               }
            }
            // The body is closed whenever a response exists, whether or not it was decoded.
            if (response != null) {
                try {
                    response.body().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return imgBmp;
        }

        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, and a null bitmap clears the image. Raising the dismiss
            // button keeps it above the image once the image is shown.
            bmImage.setImageBitmap(result);
            mDismissButton.bringToFront();
        }
    }
}
