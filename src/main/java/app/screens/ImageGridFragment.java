/*
 * Fetches a list of image URLs from a server and shows them in a three-column grid. onCreateView
 * saves the activity and builds a loading dialog, onViewCreated reads the team name and starts
 * LoadImagesTask, and onResume dismisses the dialog and makes the window touchable. The task posts
 * the team name in the background, reads the whole reply as text and, back on the main thread,
 * cuts the URLs out of it by fixed offsets. Its final step fills the RecyclerView. Any network or
 * read failure shows an alert whose OK button closes the activity.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ImageListAdapter;

import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.PrefsManager;
import flamengo.papeldeparede.vikkynsnorth.R;

import gallery.ImageGridAdapter;
import gallery.ImageItem;

import dialogs.DialogHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import org.apache.http.NameValuePair;

import org.apache.http.message.BasicNameValuePair;

/**
 * The list adapter is kept in a public static field, so the most recent grid's adapter stays
 * reachable from outside this fragment.
 */
public class ImageGridFragment extends Fragment {
    /**********
     * ATRIBUTOS
     **********/
    // LAYOUT
    public static ImageListAdapter gridAdapter;
    /**
     * Saved in onViewCreated because populateGrid looks up the drawer and list in it after the
     * task ends.
     */
    private View rootView;
    // FRAGMENT
    private Dialog loadingDialog;
    Activity activity;
    // SERV
    private String teamName = "";
    private String placeholderText = "";
    // DRAWER LAYOUT
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    private CountDownTimer timer = null;

    /**********
     * MÉTODOS
     **********/
    // FRAGMENT //
    private void hideLoading() {
        // Dismisses the loading dialog and clears FLAG_NOT_TOUCHABLE so the screen takes touches
        // again.
        dismissDialog();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void loadImages() {
        // A new task is made per call because an AsyncTask instance can run only once. It must be
        // started from the main thread.
        new LoadImagesTask().execute();
    }

    private void dismissDialog() {
        this.loadingDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the "BtTela" preference each time this screen returns to the foreground.
        PrefsManager.getInstance(getActivity()).setBtTela("");
        // Runs on every resume, including the first, right after the view is created.
        hideLoading();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Must be read before loadImages, because the background request posts this value as its
        // only parameter.
        this.teamName = activity.getString(R.string.nome_equipe);
        this.placeholderText = "";
        loadImages();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // getActivity() is used here instead of requireContext(), so the dialog is built from the
        // host activity.
        this.loadingDialog = DialogHelper.createLoadingDialog(getActivity());
        this.activity = getActivity();
        // Clears the shared current tag so that no tagged screen is marked current while this grid
        // is showing.
        MenuPrincipal.currentTag = "";
        return inflater.inflate(R.layout.img_est_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // FRAGMENT //
    // TAREFA - PLANO DE FUNDO //
    class LoadImagesTask extends AsyncTask<Void, Void, String> {
        /**
         * The endpoint can be overridden with the "image.server" system property. Otherwise the
         * built-in default URL is used.
         */
        final String serverUrl = System.getProperty("image.server", "https://wallpaper-server.example/papelparede_images.php");
        ProgressDialog progressDialog;
        /**
         * Replaced with a fresh list in doInBackground, so this first value is never sent.
         */
        ArrayList<NameValuePair> requestParams = new ArrayList();
        private String responseBody = "";
        /**
         * Starts empty, so if parsing never runs the grid gets zero items.
         */
        private String[] imageUrls = new String[0];
        RecyclerView recyclerView;

        LoadImagesTask() {
        }

        @SuppressLint("NotifyDataSetChanged")
        private void populateGrid() {
            // Runs on the main thread from onPostExecute and uses the fragment's rootView, so the
            // view must still exist when the task ends.
            drawerLayout = rootView.findViewById(R.id.drawerLayout);
            drawerLayout.setDrawerListener(drawerToggle);
            recyclerView = rootView.findViewById(R.id.recy);
            recyclerView.setHasFixedSize(true);

            // Three columns per row. For example, seven URLs fill two full rows and one cell of a
            // third.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(gridLayoutManager);

            ArrayList<ImageItem> imageItems = buildImageList();

            // Both adapters are built over the same item list. Only the ImageGridAdapter is
            // attached to the RecyclerView, while the ImageListAdapter goes into the static
            // gridAdapter.
            ImageGridAdapter adapter = new ImageGridAdapter(getActivity(), imageItems);
            gridAdapter = new ImageListAdapter(getActivity(), imageItems);
            recyclerView.setAdapter(adapter);
        }

        private ArrayList<ImageItem> buildImageList() {
            ArrayList<ImageItem> items = new ArrayList();
            // Makes one ImageItem per URL, in the order the server gave them. An empty array gives
            // an empty list.
            for (int i = 0; i < this.imageUrls.length; i++) {
                ImageItem item = new ImageItem();
                item.setUrl(this.imageUrls[i]);
                items.add(item);
            }
            return items;
        }

        @Override
        protected String doInBackground(Void... voids) {
            InputStream response = null;
            try {
                // Sends an HTTP POST with a form-encoded body that holds only the "equipe" field.
                HttpClient client = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(this.serverUrl);
                this.requestParams = new ArrayList(1);
                this.requestParams.add(new BasicNameValuePair("equipe", teamName));
                httppost.setEntity(new UrlEncodedFormEntity(this.requestParams));
                // Only the reply stream is kept. The status code is not checked, so an error page
                // is read like any other reply.
                response = client.execute(httppost).getEntity().getContent();
            } catch (Exception e) {
                // A dialog can only be shown on the main thread; null tells onPostExecute that the
                // error is already shown.
                requireActivity().runOnUiThread(() -> new AlertDialog.Builder(requireActivity()).setMessage(getString(R.string.erro_no_servidor)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requireActivity().finish();
                    }
                }).show());
                return null;
            }
            try {
                // Decodes bytes as ISO-8859-1, so each byte maps to one character and non-Latin-1
                // text in the reply is not decoded as UTF-8.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response, StandardCharsets.ISO_8859_1), 8);
                StringBuilder builder = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Each line gets a "\n", so the body always ends with a newline when it is not
                    // empty. That newline is one of the five characters dropped in onPostExecute.
                    builder.append(line + "\n");
                }
                response.close();
                this.responseBody = builder.toString();
            } catch (Exception e2) {
                try {
                    // The close error is ignored so that the alert below is still shown.
                    response.close();
                } catch (Exception ignored) {
                }
                requireActivity().runOnUiThread(() -> new AlertDialog.Builder(requireActivity()).setMessage(getString(R.string.erro_no_servidor)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requireActivity().finish();
                    }
                }).show());
                return null;
            }
            // A reply with no bytes gives "", which onPostExecute treats as a server error. A null
            // return means the alert is already up.
            return this.responseBody;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The progress dialog from onPreExecute is dismissed on every path, including
            // failures.
            this.progressDialog.dismiss();
            this.responseBody = response;
            if (!TextUtils.isEmpty(response)) {
                // Drops the first 30 and last 5 characters. For a 100-character body, result is
                // characters 30 to 94.
                String result = this.responseBody.substring(30, this.responseBody.length() - 5);
                // The text before the first comma is taken as the image count. For example,
                // "3,..." gives "3".
                String imgCont = result.substring(0, result.indexOf(","));
                // URLs start 20 characters past the count. The escaped slash becomes "/", so
                // a\/b.jpg reads as a/b.jpg. The separator "},{"imagem":" between entries becomes
                // a comma, so two entries read as a.jpg,b.jpg.
                String imgUrls = result.substring(imgCont.length() + 20, result.length()).replace("\\/", "/").replace("\"},{\"imagem\":\"", ",");
                // The array is sized by the parsed count, not by how many pieces the split gives.
                this.imageUrls = new String[Integer.parseInt(imgCont)];
                String[] listImgUrls = imgUrls.split(",");
                // Copies the first count pieces in order. Any pieces past the count are ignored.
                for (int i = 0; i < Integer.parseInt(imgCont); i++) {
                    this.imageUrls[i] = listImgUrls[i];
                }
            } else if (response != null) {
                // Reached only for an empty, non-null reply. A null reply already showed its alert
                // on the worker thread.
                new AlertDialog.Builder(requireActivity()).setMessage(getString(R.string.erro_no_servidor)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requireActivity().finish();
                    }
                }).show();
            }
            // Also runs when the response is empty or failed. In that case imageUrls is still the
            // empty array, so the grid is built with no items.
            populateGrid();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last two arguments make the dialog determinate-off and not cancelable, so it
            // stays up until onPostExecute dismisses it.
            this.progressDialog = ProgressDialog.show(getActivity(), getString(R.string.aguarde), getString(R.string.buscando_imagens), false, false);
        }

    }
    // TAREFA - PLANO DE FUNDO //
}
