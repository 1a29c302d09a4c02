/*
 * Shows the licenses screen. onCreateView builds a loading dialog through DialogHelper, records
 * this screen's tag in the shared MenuPrincipal.currentFragmentTag, and inflates the licenses
 * layout. onViewCreated adds nothing beyond the base class.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import dialogs.DialogHelper;
import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.R;

public class LicensesFragment extends Fragment {
    
    /* Globals */
    private Dialog loadingDialog;
    /**
     * Copied into MenuPrincipal.currentFragmentTag each time the view is created, so the shared
     * tag names this screen while it is built.
     */
    static String licensesTag = "MyApp_PP_Licensas";

    /* Methods */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         loadingDialog = DialogHelper.createLoadingDialog(requireActivity());
         MenuPrincipal.currentFragmentTag = licensesTag;
         return inflater.inflate(R.layout.myapp_licencas_fragment, container, false);
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
