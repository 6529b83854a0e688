/*
 * Presents a one-time in-app purchase offer whose two buttons form a small state machine keyed on
 * their current label text. The green button buys the product while it shows the price, or
 * restores the offer when it reads the "go back to deal" string. The red button first switches to
 * a confirmation view (decline labels shown, coin label hidden) and on a second press closes the
 * dialog. Custom touch listeners swap pressed and released drawables and act when the finger
 * lifts. onCreateView fetches the product and store from the game handler and subscribes to the
 * purchase event, whose arrival closes the dialog; onDismiss unsubscribes.
 */
package com.alvolor.plexiword.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.StoreIdentifier;
import com.alvolor.plexiword.interfaces.StoreInterface;
import com.alvolor.plexiword.managers.stores.StoreManager;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.accountmanager.KaAccountManager;

public class DialogOneTimeOffer extends DialogPopupFragment implements EventListener {

    /**
     * The button labels double as the dialog's state, so changing these string resources or the
     * "$1.99" literal changes which branch the handlers take.
     */
    private Button greenButton;
    private Button redButton;

    private TextView coinLabel;

    private TextView dealLabel1;
    private TextView dealLabel2;

    private TextView declineLabel1;
    private TextView declineLabel2;
    private TextView declineLabel3;

    /**
     * Taken from the store manager in onCreateView; its name fills coinLabel and it is the product
     * passed to purchaseProduct.
     */
    private IAPProduct amazingPack;
    /**
     * The same object as gameHandler.getStoreManager(); on Google Play it is also cast to
     * StoreManager.
     */
    private StoreInterface storeInterface;
    private GameHandler gameHandler;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all setup
     * happens in the lifecycle methods instead.
     */
    public DialogOneTimeOffer() {

    }

    private void handleGreenButtonAction() {
        // Restoring the deal must undo everything the red button's first press changed: the price
        // text, the cut background, the coin label, the deal labels and the decline text.
        if (greenButton.getText().equals(getResources().getString(R.string.amazing_pack_go_back_to_deal))) {
            //Show deal labels again
            greenButton.setText("$1.99");
            greenButton.setBackgroundResource(R.drawable.greenbuttonwithcut);
            coinLabel.setVisibility(View.VISIBLE);

            showDealLabels();
            redButton.setText(getResources().getString(R.string.amazing_pack_decline));
        }
        else if (greenButton.getText().equals("$1.99")) {
            //Purchase the product
            storeInterface.purchaseProduct(amazingPack);
        }
    }

    private void handleRedButtonAction() {
        // First press: the dialog enters the confirmation state. The green button gets the "go
        // back" text and the plain green background, because the cut background belongs to the
        // price label. A second press, with the label now decline_sure, dismisses. A label
        // matching neither string does nothing.
        if (redButton.getText().equals(getResources().getString(R.string.amazing_pack_decline))) {
            redButton.setText(getResources().getString(R.string.amazing_pack_decline_sure));
            greenButton.setText(getResources().getString(R.string.amazing_pack_go_back_to_deal));
            greenButton.setBackgroundResource(R.drawable.green_button);
            showSureLabels();
            coinLabel.setVisibility(View.INVISIBLE);
        }
        else if (redButton.getText().equals(getResources().getString(R.string.amazing_pack_decline_sure))) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Both listeners return true for every action and so consume the whole gesture. The buttons
     * therefore never get click callbacks, and the actions run from ACTION_UP or ACTION_POINTER_UP
     * instead.
     */
    private void setupButtonTouchListeners()
    {
        greenButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int touchAction = event.getAction();
                switch (touchAction)
                {
                    case MotionEvent.ACTION_DOWN:
                        setGreenPressedBackground();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        //user cancelled the operation, so reverse the changes we made earlier.
                        setGreenReleasedBackground();
                        return true;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        setGreenPressedBackground();
                        return true;
                    case MotionEvent.ACTION_POINTER_UP:
                        //finish the operation
                        setGreenReleasedBackground();
                        handleGreenButtonAction();
                        return true;
                    // The released background is chosen from the label before the action runs;
                    // handleGreenButtonAction sets its own background whenever it changes the
                    // label.
                    case MotionEvent.ACTION_UP:
                        //finish the operation
                        setGreenReleasedBackground();
                        handleGreenButtonAction();
                        return true;
                    // A move restores the released look but does not cancel the press, so lifting
                    // the finger afterwards still runs the action.
                    case MotionEvent.ACTION_MOVE:
                        //user has moved their finger, so reset the pressed state
                        setGreenReleasedBackground();
                        return true;
                }
                //in any other case not supported by our switch statement, just reset the button.
                setGreenReleasedBackground();
                return true;
            }

            // The pressed and released drawables follow the label: the plain green pair belongs to
            // the "go back" state and the "with cut" pair to the price state.
            public void setGreenPressedBackground() {
                if (greenButton.getText().equals(getResources().getString(R.string.amazing_pack_go_back_to_deal))) {
                    greenButton.setBackgroundResource(R.drawable.green_button_p);
                } else {
                    greenButton.setBackgroundResource(R.drawable.greenbuttonwithcutp);
                }
            }

            public void setGreenReleasedBackground() {
                if (greenButton.getText().equals(getResources().getString(R.string.amazing_pack_go_back_to_deal))) {
                    greenButton.setBackgroundResource(R.drawable.green_button);
                } else {
                    greenButton.setBackgroundResource(R.drawable.greenbuttonwithcut);
                }
            }
        });
        redButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int touchAction = event.getAction();
                switch (touchAction)
                {
                    case MotionEvent.ACTION_DOWN:
                        setRedPressedBackground();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        //user cancelled the operation, so reverse the changes we made earlier.
                        setRedReleasedBackground();
                        return true;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        setRedPressedBackground();
                        return true;
                    case MotionEvent.ACTION_POINTER_UP:
                        //finish the operation
                        setRedReleasedBackground();
                        handleRedButtonAction();
                        return true;
                    case MotionEvent.ACTION_UP:
                        //finish the operation
                        setRedReleasedBackground();
                        handleRedButtonAction();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //user has moved their finger, so reset the pressed state
                        setRedReleasedBackground();
                        return true;
                }
                //in any other case not supported by our switch statement, just reset the button.
                setRedReleasedBackground();
                return true;
            }

            // The red button uses one drawable pair in both of its states.
            public void setRedPressedBackground() {
                redButton.setBackgroundResource(R.drawable.red_button_p);
            }

            public void setRedReleasedBackground() {
                redButton.setBackgroundResource(R.drawable.red_button);
            }
        });
    }

    /**
     * INVISIBLE, rather than GONE, keeps each label's space, so the layout does not shift when
     * switching between the deal and confirmation states.
     */
    private void showSureLabels() {
        dealLabel1.setVisibility(View.INVISIBLE);
        dealLabel2.setVisibility(View.INVISIBLE);
        declineLabel1.setVisibility(View.VISIBLE);
        declineLabel2.setVisibility(View.VISIBLE);
        declineLabel3.setVisibility(View.VISIBLE);
    }

    private void showDealLabels() {
        dealLabel1.setVisibility(View.VISIBLE);
        dealLabel2.setVisibility(View.VISIBLE);
        declineLabel1.setVisibility(View.INVISIBLE);
        declineLabel2.setVisibility(View.INVISIBLE);
        declineLabel3.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taps outside the dialog do not cancel it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        View v = inflater.inflate(R.layout.popup_amazing_pack, container, false);

        // Calls getActivity(), so the fragment must be attached when its view is created.
        gameHandler = ((PlexiwordApplication) getActivity().getApplication()).getGameHandler();
        amazingPack = gameHandler.getStoreManager().getAmazingPack();
        storeInterface = gameHandler.getStoreManager();
        storeInterface.setActivity(getActivity());

        // On Google Play the account manager is first configured with this activity, and then the
        // store manager is registered for account updates.
        if (StoreIdentifier.identifyStore(StoreIdentifier.Store.GooglePlay)) {
            StoreManager storeManager = (StoreManager) storeInterface;
            KaAccountManager.configure(getActivity().getApplicationContext(), getActivity());
            KaAccountManager.addOnAccountsUpdatedListener(storeManager);
        }

        dealLabel1 = (TextView) v.findViewById(R.id.amazingPackLabel1);
        dealLabel2 = (TextView) v.findViewById(R.id.amazingPackLabel2);

        declineLabel1 = (TextView) v.findViewById(R.id.amazingPackLabel3);
        declineLabel2 = (TextView) v.findViewById(R.id.amazingPackLabel4);
        declineLabel3 = (TextView) v.findViewById(R.id.amazingPackLabel5);

        coinLabel = (TextView) v.findViewById(R.id.coinLabel);
        coinLabel.setText(amazingPack.getName());

        greenButton = (Button) v.findViewById(R.id.greenButton);
        redButton = (Button) v.findViewById(R.id.redButton);

        // Forces the starting state: deal labels visible, decline labels invisible.
        showDealLabels();
        setupButtonTouchListeners();
        // Registered each time the view is created and removed in onDismiss. The event name must
        // be identical here, in onDismiss and in onEvent.
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.amazingpack.purchased", this);

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

       EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.amazingpack.purchased", this);

    }

    @Override
    public String name() {
        return "DialogOneTimeOffer";
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // dismissAllowingStateLoss tolerates the event arriving after the activity has saved its
        // state.
        if (event.getName().equals("com.alvolor.plexiword.event.amazingpack.purchased")) {
            dismissAllowingStateLoss();
        }
    }

}
