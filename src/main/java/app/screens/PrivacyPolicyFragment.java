/*
 * Shows the privacy policy screen with two clickable links. onCreateView builds a loading dialog,
 * marks this screen in the shared MenuPrincipal.currentFragmentTag and inflates the layout.
 * onViewCreated then fills two TextViews with HTML taken from string resources.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import dialogs.DialogHelper;
import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.R;

public class PrivacyPolicyFragment extends Fragment {

    /* Globals */
    private Dialog loadingDialog;
    /**
     * Copied into MenuPrincipal.currentFragmentTag whenever the view is created.
     */
    static String privacyPolicyTag = "MyApp_PP_Fragment";
    
    /* Methods */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         loadingDialog = DialogHelper.createLoadingDialog(requireActivity());
         MenuPrincipal.currentFragmentTag = privacyPolicyTag;
         return inflater.inflate(R.layout.myapp_pp_fragment, container, false);
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /* Vamos obter os Links no Values String */
        TextView txt_01 = view.findViewById(R.id.tvclick01);
        // LinkMovementMethod makes taps on link spans open their targets. Without it the anchors
        // are drawn as styled text but do not respond.
        txt_01.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml turns the resource's markup, such as an anchor tag, into spans that the
        // movement method set above can act on. The movement method is set first, but the order
        // does not matter here.
        txt_01.setText(Html.fromHtml(getResources().getString(R.string.polpriv_link_01)));
        
        // The same setup for the second link, from its own string resource.
        TextView txt_02 = view.findViewById(R.id.tvclick02);
        txt_02.setMovementMethod(LinkMovementMethod.getInstance());
        txt_02.setText(Html.fromHtml(getResources().getString(R.string.polpriv_link_02)));
    }
}
