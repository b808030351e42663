/*
 * A plain fragment shown as the premium dialog. Its buy button only shows a toast saying billing
 * is unavailable. Its close button removes the fragment and then calls onCloseListener, if one is
 * set.
 */
package app.ui.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import beautyroom.beauty.body.photoeditor.R;

/** The premium offer over the preview. No billing service is reachable here, so nothing can be bought. */
public class PremiumDialogFragment extends Fragment {
    public interface OnCloseListener {
        void onClose();
    }

    public OnCloseListener onCloseListener;

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_dialog, container, false);
        view.findViewById(R.id.btn_premium_buy).setOnClickListener(v ->
                Toast.makeText(requireContext(), R.string.billing_unavailable, Toast.LENGTH_SHORT).show());
        view.findViewById(R.id.btn_premium_close).setOnClickListener(v -> closeDialog());
        return view;
    }

    /** Removes the dialog, then tells the listener. */
    public void closeDialog() {
        // commitAllowingStateLoss lets the removal run even after the host has saved its state;
        // the cost is that the removal can be lost if that state is restored later.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        // The listener is optional; with none set, the dialog still closes.
        if (onCloseListener != null) onCloseListener.onClose();
    }
}
