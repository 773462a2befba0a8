/*
 * Builds a fixed snapshot of one purchase from an account, comic id, archive flag, association
 * state and optional transaction, turning the state and merchant codes into strings.
 */
package app.purchase.db;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnovel.client.account.Account;
import com.elnovel.purchase.AssociationState;
import com.elnovel.purchase.PurchaseTransaction;

public class PurchaseRecord {

	final String state;
	final String merchantType;
	public final String accountId;
	public final String comicVid;
	public final String receipt;
	public final long timestamp;
	final boolean archived;
	final boolean sandbox;

	public PurchaseRecord (final Account account, final String comicId,
						   boolean isArchived,
						   final AssociationState state, @Nullable final PurchaseTransaction transaction,
						   final boolean sandbox) {
		// A null state is recorded as the NOT_ASSOCIATED code.
		if (state != null) {
			this.state = String.valueOf(state.getCode());
		} else {
			this.state = String.valueOf(AssociationState.NOT_ASSOCIATED.getCode());
		}

		// account must be non-null, since its id and merchant type code are read here.
		this.merchantType = String.valueOf(account.getMerchantAccount().getMerchantType().getCode());
		this.accountId = account.getId();
		this.comicVid = comicId;
		// Without a transaction the timestamp is the current time and the receipt is an empty
		// string; with one, the receipt takes transaction.getComicId() when that is non-empty.
		this.timestamp = (transaction != null) ? transaction.getPurchaseTime(): System.currentTimeMillis();
		this.archived = isArchived;
		this.receipt = (transaction != null && !TextUtils.isEmpty(transaction.getComicId()))
				? transaction.getComicId() : "";
		this.sandbox = sandbox;
	}
}
