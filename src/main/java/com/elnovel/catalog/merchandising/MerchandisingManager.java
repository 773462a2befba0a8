/*
 * Process-wide singleton that sends per-book requests to one shared MerchandisingCalculator and
 * passes each finished result to the listeners registered for that book id.
 */
package com.elnovel.catalog.merchandising;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elnovel.catalog.model.Book;
import com.elnovel.catalog.repository.MultiValueMap;
import com.elnovel.client.catalog.IssueSummary;

public class MerchandisingManager implements MerchandisingCalculator.CalculatorListener {

    public interface ResultListener {
        void onResult(final MerchandisingResult result);
    }

    private static MerchandisingManager instance;
    @NonNull private final MultiValueMap<Integer, ResultListener> listenersByBookId;

    private final MerchandisingCalculator calculator;

    /**
     * Synchronized so that concurrent first calls build only one instance. Only the first caller's
     * context reaches the calculator.
     */
    public static synchronized MerchandisingManager getInstance(
            @NonNull final Context context) {
        if(instance == null) {
            instance = new MerchandisingManager(context);
        }
        return instance;
    }

    /**
     * Constructs a new instance. Use {@link #getInstance(Context)} to obtain
     * the shared instance.
     */
    private MerchandisingManager(@NonNull final Context context) {
        listenersByBookId = new MultiValueMap<>();
        calculator = new MerchandisingCalculator(context, this);
    }

    @Override
    public void onResult(@NonNull MerchandisingResult result) {
        // Called on the main thread, because the calculator posts results through a main-looper
        // handler.
        for(ResultListener listener: listenersByBookId.get(result.id)) {
            listener.onResult(result);
        }
        // Listeners are dropped after their first result, so each registration fires at most once.
        listenersByBookId.remove(result.id);
    }

    public MerchandisingResult calculateForSummary(@NonNull IssueSummary summary) {
        return calculator.calculateForSummary(summary);
    }

    public void calculateAsync(@NonNull Book book, @NonNull ResultListener listener) {
        // The listener is registered before the book is queued, so it is already in the map when
        // the result is routed.
        listenersByBookId.put(book.id, listener);
        calculator.enqueue(book);
    }
}
