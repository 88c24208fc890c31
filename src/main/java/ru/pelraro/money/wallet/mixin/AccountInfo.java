/*
 * Binds the account header views (name, account number, balance, queued amount) found in the given
 * View and fills them from the User that the login service returns. Tapping the refresh image or
 * the balance text starts an UpdateBalanceTask, which gets this instance, the Informer, the
 * refresh button and the balance service; only refresh-button taps also notify the optional
 * listener. The user and the balanceUpdated flag are static, so every instance shares them. render
 * reuses the cached user while renderUpdate always reloads it, and updateBalance clears the flag
 * before it starts a task.
 */
package ru.pelraro.money.wallet.mixin;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.asynctasks.UpdateBalanceTask;
import ru.pelraro.money.wallet.domain.user.User;
import ru.pelraro.money.wallet.service.IBalanceService;
import ru.pelraro.money.wallet.service.ILoginService;
import ru.pelraro.money.wallet.utils.Constants;
import ru.pelraro.money.wallet.widgets.ResizedTextView;

public class AccountInfo {

    private ResizedTextView textAccountName;
    private TextView textAccountNumber;

    private ResizedTextView textAccountBalance;
    private ResizedTextView balanceQueue;
    private ImageView buttonUpdateBalance;
    /**
     * Static cache shared by all instances; render loads it only while it is null, so render keeps
     * showing the first loaded user until renderUpdate replaces it.
     */
    private static User user;
    /**
     * Held weakly so this object does not keep the Context alive; once it is collected, get()
     * yields null and that null is what each new UpdateBalanceTask receives.
     */
    WeakReference<Context> context;
    /**
     * Shared by all instances; updateBalance resets it to false before each task, and
     * isBalanceUpdated exposes it to other code.
     */
    private static boolean balanceUpdated;

    public static boolean isBalanceUpdated() {
        return balanceUpdated;
    }
    protected IBalanceService balanceService;
    protected ILoginService loginService;
    protected Informer informer;

    private OnUpdateClickListener onUpdateClickListener;
    public void setOnUpdateClickListener(OnUpdateClickListener onUpdateClickListener) {
        this.onUpdateClickListener = onUpdateClickListener;
    }

    /**
     * Runs the refresh button's click handler, so it both starts a task and notifies the listener,
     * unlike updateBalance.
     */
    public void performUpdateClick(){
         buttonUpdateBalance.performClick();
    }


    /**
     * The view must contain the five ids with matching widget types; otherwise a cast fails, or a
     * null view makes setOnClickListener throw.
     */
    public AccountInfo(Context context, ILoginService loginService, IBalanceService balanceService, Informer informer, View view) {


        textAccountName = (ResizedTextView) view.findViewById(R.id.accountName);

        textAccountNumber = (TextView) view.findViewById(R.id.accountNumber);
        textAccountBalance = (ResizedTextView) view.findViewById(R.id.accountBalance);
        buttonUpdateBalance = (ImageView) view.findViewById(R.id.balance_refresh_button);
        balanceQueue=(ResizedTextView) view.findViewById(R.id.balance_queue);


        this.context = new WeakReference<>(context);

        this.balanceService = balanceService;
        this.loginService = loginService;
        this.informer = informer;

        buttonUpdateBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateBalanceTask(AccountInfo.this.context.get(), AccountInfo.this.informer, AccountInfo.this.buttonUpdateBalance, AccountInfo.this.balanceService,AccountInfo.this).execute();
                if (onUpdateClickListener != null) {
                    onUpdateClickListener.onUpdateClick();
                }
            }
        });

        // Starts the same task as the refresh button but does not notify onUpdateClickListener.
        textAccountBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateBalanceTask(AccountInfo.this.context.get(), AccountInfo.this.informer, AccountInfo.this.buttonUpdateBalance, AccountInfo.this.balanceService,AccountInfo.this).execute();
            }
        });

    }

    /**
     * Does nothing if the login service also returns null; a user found once stays cached for
     * later calls.
     */
    public void render () {


        if (user == null) {
            user = loginService.getUser();
        }

        if (user != null) {

            textAccountName.setText2(user.getName());
            ResizedTextView.resize(textAccountName);
            textAccountNumber.setText(user.getAccount());

            DecimalFormat fmt = Constants.createMoneyTextFormatter();
            // The "-" prefix is chosen only for a balance below zero. For -5 the text is "-"
            // followed by fmt.format(-5); for 0 or 5 it is fmt.format alone.
            String value = String.format("%s%s", user.getBalance().compareTo(BigDecimal.ZERO) >= 0 ? "" : "-", fmt.format(user.getBalance()));
            textAccountBalance.setText2(value);


            ResizedTextView.resize(textAccountBalance);

            // A null or zero queued amount hides the row. Any other value shows it again, in bold
            // with the rouble suffix.
            if (user.getBalancelimit()==null||user.getBalancelimit().doubleValue()==0) {
                balanceQueue.setVisibility(View.GONE);
            } else {
                balanceQueue.setVisibility(View.VISIBLE);
                balanceQueue.setText(Html.fromHtml(String.format("<b>%s</b> руб. в очереди", fmt.format(user.getBalancelimit()))));
                ResizedTextView.resize(balanceQueue);
            }



        }
    }

    /**
     * Gives the same output as render but always reloads the user, replacing the static cache; a
     * null result clears the cache and leaves the views as they were.
     */
    public void renderUpdate (){
        user = loginService.getUser();
        if (user != null) {

            textAccountName.setText2(user.getName());
            ResizedTextView.resize(textAccountName);
            textAccountNumber.setText(user.getAccount());
            DecimalFormat fmt = Constants.createMoneyTextFormatter();
            String value = String.format("%s%s", user.getBalance().compareTo(BigDecimal.ZERO) >= 0 ? "" : "-", fmt.format(user.getBalance()));
            textAccountBalance.setText2(value);
            ResizedTextView.resize(textAccountBalance);


            if (user.getBalancelimit()==null||user.getBalancelimit().doubleValue()==0) {
                balanceQueue.setVisibility(View.GONE);
            } else {
                balanceQueue.setVisibility(View.VISIBLE);
                balanceQueue.setText(Html.fromHtml(String.format("<b>%s</b> руб. в очереди", fmt.format(user.getBalancelimit()))));
                ResizedTextView.resize(balanceQueue);
            }


        }
    }

    /**
     * The flag is cleared before execute so that code checking isBalanceUpdated sees false while
     * this task is pending.
     */
    public void updateBalance(){
        AccountInfo.setBalanceUpdated(false);
        new UpdateBalanceTask(context.get(), informer, buttonUpdateBalance, balanceService, this).execute();
    }

    public static void setBalanceUpdated(boolean balanceUpdated) {
        AccountInfo.balanceUpdated = balanceUpdated;
    }

    /**
     * Called after a refresh-button click, once the task has been started.
     */
    public interface OnUpdateClickListener {
        public void onUpdateClick();
    }
}
