/*
 * Shows a two-column grid of other apps and opens the tapped one in the store. When the view is
 * created it checks the network. With a connection it fills the list from string and icon
 * resources and attaches an AppsAdapter that calls back onItemClick. Without one it shows an alert
 * whose OK button closes the host activity. onResume records this screen's tag in
 * MenuPrincipal.currentFragmentTag, then drops the loading dialog and the window's not-touchable
 * flag. A tap maps the adapter index to one of seventeen package-name resources and starts a
 * market: intent, falling back to the store's web page when no app handles it.
 */
package app.screens;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AppsAdapter;
import dialogs.DialogHelper;
import flamengo.papeldeparede.vikkynsnorth.MenuPrincipal;
import flamengo.papeldeparede.vikkynsnorth.NetworkUtils;
import flamengo.papeldeparede.vikkynsnorth.R;
import models.AppItem;

import java.util.ArrayList;
import java.util.List;

public class MoreAppsFragment extends Fragment implements AppsAdapter.OnAppClickListener{

    /* Globals */
    private Dialog loadingDialog;
    /**
     * Copied into MenuPrincipal.currentFragmentTag on every onResume, so the shared tag names this
     * screen whenever it comes back to the foreground.
     */
    static String appsFragmentTag = "Mais_Apps_Fragment";
    /**
     * Looked up again in onViewCreated, because each new view brings a new RecyclerView.
     */
    private RecyclerView recyclerView;
    /**
     * Rebuilt in setupRecyclerView on every connected view creation, and it always wraps the same
     * appsList.
     */
    private AppsAdapter appsAdapter;
    /**
     * Belongs to the fragment instance, not the view, so its entries outlive a destroyed view.
     * setupRecyclerView adds entries only while the list is empty, which keeps names from being
     * appended twice.
     */
    private List<AppItem> appsList = new ArrayList<>();
    /**
     * Both are reset to an empty string in onViewCreated. connectionMark becomes "*" only when the
     * network check passes, and placeholderMark stays empty.
     */
    public static String placeholderMark, connectionMark;
    
    /* Methods */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Created here and dismissed in onResume through hideLoading, which the fragment
         // lifecycle calls after onCreateView.
         loadingDialog = DialogHelper.createLoadingDialog(requireActivity());
         // attachToRoot is false because the fragment manager adds the returned view to the
         // container itself.
         return inflater.inflate(R.layout.mais_apps_fragment, container, false);
    }
    /**
     * Needs recyclerView to be set already, so it is called only from onViewCreated, after
     * findViewById and only on the connected path.
     */
    private void setupRecyclerView() {
        // Fill the list once (the view may be made again from the back stack): names and icons
        // from resources, in the order of linkapp00..16.
        if (appsList.isEmpty()) {
            // The names array sets the item count: with 17 names the loop makes 17 items at
            // indexes 0 to 16, one for each branch in onItemClick.
            String[] names = getResources().getStringArray(R.array.apps_nomes);
            TypedArray icons = getResources().obtainTypedArray(R.array.apps_icones);
            // getResourceId returns the default 0 when the icon array is shorter than the names
            // array or an entry is not a resource, so item n then carries 0 as its icon id.
            for (int n = 0; n < names.length; n++) appsList.add(new AppItem(names[n], icons.getResourceId(n, 0)));
            // A TypedArray has to be recycled after use, so it is released only once the loop has
            // read every icon.
            icons.recycle();
        }
        // Passing this registers the fragment as the click listener, so taps arrive in onItemClick
        // with the adapter position.
        appsAdapter = new AppsAdapter(appsList, this);
        recyclerView.setAdapter(appsAdapter);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // remeasuring itself when items change.
        recyclerView.setHasFixedSize(true);
        // Two columns: items 0 and 1 fill the first row and 2 and 3 the second, so 17 items take
        // nine rows and the last row holds one tile.
        RecyclerView.LayoutManager mLayoutManager =
          new GridLayoutManager(requireActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Only dismisses the dialog. The window flag is handled separately in hideLoading.
     */
    private void dismissDialog() {
        loadingDialog.dismiss();
    }
    /**
     * Ends the loading state in two steps: it dismisses the dialog, then clears FLAG_NOT_TOUCHABLE
     * so the window takes touches again. It runs on every onResume.
     */
    private void hideLoading() {
        dismissDialog();
        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_apps);
        // Both marks are cleared before the check, so a view made offline after an earlier online
        // one does not keep the old "*".
        connectionMark = "";
        placeholderMark = "";
        // The list is built only when this check succeeds. Offline, the RecyclerView gets no
        // adapter or layout manager and stays blank behind the alert.
        if(NetworkUtils.isNetworkAvailable(requireActivity())) {
           connectionMark = "*";
           setupRecyclerView();
        } else {
           /* Alert Dialog Internet Access */
           AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
           // The message comes from resources, while the button label "OK" is a literal.
           builder.setMessage(getString(R.string.no_conexao_int));
           builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                 // Dismisses the alert and then finishes the host activity, so with no connection
                 // the user leaves the whole activity, not just this fragment.
                 dialog.dismiss();
                 requireActivity().finish();
              }
           });
           builder.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Set here rather than in onCreateView, so the tag is restored every time this fragment
        // resumes, including after coming back from the store.
        MenuPrincipal.currentFragmentTag = appsFragmentTag;
        // Runs on every resume, so coming back from the store app or the web page also clears the
        // loading dialog and the not-touchable flag.
        hideLoading();
    }
    @Override
    public void onItemClick(int position) {
        // Adapter positions start at 0, and adding 1 makes them 1-based. For example, the first
        // tile gives 0, which becomes 1 and opens linkapp00. A value outside 1 to 17 matches no
        // branch, so the tap does nothing. The tests are separate ifs, but only one can match
        // because position changes only here.
        position++;
        if(position==1) {
           // Clears FLAG_NOT_TOUCHABLE on the window before leaving for the store, so touches work
           // when the user returns.
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           // A market: link built from the package name in linkapp00 asks an installed store app
           // to open its details page.
           Uri webpage_00 = Uri.parse("market://details?id=" + getString(R.string.linkapp00));
           Intent i00 = new Intent(Intent.ACTION_VIEW, webpage_00);
           // NO_HISTORY drops the store activity once the user leaves it. NEW_DOCUMENT together
           // with MULTIPLE_TASK starts it as a separate task on each tap.
           i00.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i00); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp00)));
                             startActivity(intent); // Abre o App na Web
           }
        }
        // Second tile, adapter index 1: the same steps with linkapp01.
        if(position==2) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_01 = Uri.parse("market://details?id=" + getString(R.string.linkapp01));
           Intent i01 = new Intent(Intent.ACTION_VIEW, webpage_01);
           i01.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i01); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp01)));
                             startActivity(intent); // Abre o App na Web
           }
        }
        // Third tile, adapter index 2: the same steps with linkapp02.
        if(position==3) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
               Uri webpage_02 = Uri.parse("market://details?id=" + getString(R.string.linkapp02));
               Intent i02 = new Intent(Intent.ACTION_VIEW, webpage_02);
               i02.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
               try {
                   startActivity(i02); // Abre o App na GooglePlay
               } catch (ActivityNotFoundException e) {
                         Intent intent = new Intent(Intent.ACTION_VIEW,
                                 Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp02)));
                                 startActivity(intent); // Abre o App na Web
               }
        }
        // Fourth tile, adapter index 3, which starts the second grid row: linkapp03.
        if(position==4) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_03 = Uri.parse("market://details?id=" + getString(R.string.linkapp03));
           Intent i03 = new Intent(Intent.ACTION_VIEW, webpage_03);
           i03.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i03); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp03)));
                             startActivity(intent); // Abre o App na Web
           }
        }
        // Fifth tile, adapter index 4: linkapp04.
        if(position==5) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_04 = Uri.parse("market://details?id=" + getString(R.string.linkapp04));
           Intent i04 = new Intent(Intent.ACTION_VIEW, webpage_04);
           i04.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i04); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp04)));
                             startActivity(intent); // Abre o App na Web
           }
        }
        // Sixth tile, adapter index 5: linkapp05.
        if(position==6) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_05 = Uri.parse("market://details?id=" + getString(R.string.linkapp05));
           Intent i05 = new Intent(Intent.ACTION_VIEW, webpage_05);
           i05.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i05); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp05)));
                             startActivity(intent); // Abre o App na Web
           }
        }
        // Seventh tile, adapter index 6: linkapp06.
        if(position==7) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_06 = Uri.parse("market://details?id=" + getString(R.string.linkapp06));
           Intent i06 = new Intent(Intent.ACTION_VIEW, webpage_06);
           i06.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i06); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp06)));
                             startActivity(intent); // Abre o App na Web
           }
        }
        // Eighth tile, adapter index 7: linkapp07.
        if(position==8) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_07 = Uri.parse("market://details?id=" + getString(R.string.linkapp07));
           Intent i07 = new Intent(Intent.ACTION_VIEW, webpage_07);
           i07.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i07); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp07)));
                             startActivity(intent); // Abre o App na Web
           }
		}
        // Ninth tile, adapter index 8: linkapp08.
        if(position==9) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_08 = Uri.parse("market://details?id=" + getString(R.string.linkapp08));
           Intent i08 = new Intent(Intent.ACTION_VIEW, webpage_08);
           i08.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i08); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp08)));
                             startActivity(intent); // Abre o App na Web
           }
      	}
        // Tenth tile, adapter index 9: linkapp09.
        if(position==10) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_09 = Uri.parse("market://details?id=" + getString(R.string.linkapp09));
           Intent i09 = new Intent(Intent.ACTION_VIEW, webpage_09);
           i09.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i09); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp09)));
                             startActivity(intent); // Abre o App na Web
           }
     	}
        // Eleventh tile, adapter index 10: linkapp10. From here the resource suffix is one below
        // the 1-based position.
        if(position==11) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_10 = Uri.parse("market://details?id=" + getString(R.string.linkapp10));
           Intent i10 = new Intent(Intent.ACTION_VIEW, webpage_10);
           i10.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i10); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp10)));
                             startActivity(intent); // Abre o App na Web
           }
    	}
        // Twelfth tile, adapter index 11: linkapp11.
        if(position==12) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_11 = Uri.parse("market://details?id=" + getString(R.string.linkapp11));
           Intent i11 = new Intent(Intent.ACTION_VIEW, webpage_11);
           i11.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i11); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp11)));
                             startActivity(intent); // Abre o App na Web
           }
     	}
        // Thirteenth tile, adapter index 12: linkapp12.
        if(position==13) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_12 = Uri.parse("market://details?id=" + getString(R.string.linkapp12));
           Intent i12 = new Intent(Intent.ACTION_VIEW, webpage_12);
           i12.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i12); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp12)));
                             startActivity(intent); // Abre o App na Web
           }
     	}
        // Fourteenth tile, adapter index 13: linkapp13.
        if(position==14) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_13 = Uri.parse("market://details?id=" + getString(R.string.linkapp13));
           Intent i13 = new Intent(Intent.ACTION_VIEW, webpage_13);
           i13.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i13); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp13)));
                             startActivity(intent); // Abre o App na Web
           }
     	}
        // Fifteenth tile, adapter index 14: linkapp14.
        if(position==15) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_14 = Uri.parse("market://details?id=" + getString(R.string.linkapp14));
           Intent i14 = new Intent(Intent.ACTION_VIEW, webpage_14);
           i14.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i14); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp14)));
                             startActivity(intent); // Abre o App na Web
           }
        }
        // Sixteenth tile, adapter index 15: linkapp15.
        if(position==16) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_15 = Uri.parse("market://details?id=" + getString(R.string.linkapp15));
           Intent i15 = new Intent(Intent.ACTION_VIEW, webpage_15);
           i15.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i15); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp15)));
                             startActivity(intent); // Abre o App na Web
           }
        }
        // Seventeenth and last tile, adapter index 16, the lone item in the ninth row: linkapp16.
        // An eighteenth name in the resources would show a tile that does nothing when tapped.
        if(position==17) {
           requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
           Uri webpage_16 = Uri.parse("market://details?id=" + getString(R.string.linkapp16));
           Intent i16 = new Intent(Intent.ACTION_VIEW, webpage_16);
           i16.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
           try {
               startActivity(i16); // Abre o App na GooglePlay
           } catch (ActivityNotFoundException e) {
                     Intent intent = new Intent(Intent.ACTION_VIEW,
                             Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.linkapp16)));
                             startActivity(intent); // Abre o App na Web
           }
        }
    }
}
