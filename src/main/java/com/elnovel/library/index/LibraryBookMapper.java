/*
 * Builds CatalogId-keyed maps for the library index from purchase and library-store data for the
 * purchase manager's merchant account and the current credentials. Archived and unarchived title
 * lists get a normalized sort key: a leading English article is removed, and a listed first
 * character is transliterated or dropped. Added times, positions and series items are copied with
 * their values unchanged. Each method makes its own fetch calls, and the only shared state is the
 * fixed transliteration table.
 */
package com.elnovel.library.index;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import app.util.TitleFormatter;

import app.auth.CredentialsManager;
import com.elnovel.catalog.model.CatalogId;
import com.elnovel.catalog.model.Type;
import com.elnovel.library.LibraryStore;
import com.elnovel.library.archive.ArchiveStatus;
import com.elnovel.list.SortOrder;
import com.elnovel.purchase.PurchaseManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class LibraryBookMapper {
    /**
     * Maps a single character to its replacement in sort keys. It is consulted only for the first
     * character left after article stripping, and an entry whose value is empty removes that
     * character. Characters not in the table stay as they are.
     */
    private final HashMap<String, String> transliterations = new HashMap<String, String>() {{
        put("€", "E");
        put("ƒ", "f");
        put("„", "");
        put("…", "");
        put("†", "");
        put("‡", "");
        put("ˆ", "");
        put("‰", "");
        put("Š", "S");
        put("‹", "");
        put("Œ", "");
        put("Ž", "Z");
        put("‘", "");
        put("’", "");
        put("“", "");
        put("”", "");
        put("•", "");
        put("–", "");
        put("—", "");
        put("˜", "");
        put("™", "");
        put("š", "s");
        put("›", "");
        put("œ", "a");
        put("ž", "z");
        put("Ÿ", "Y");
        // A0 - BF
        put("¡", "i");
        put("¢", "");
        put("£", "");
        put("¤", "");
        put("¥", "");
        put("¦", "");
        put("§", "");
        put("¨", "");
        put("©", "");
        put("ª", "");
        put("«", "");
        put("¬", "");
        put("'", "");
        put("®", "");
        put("¯", "");
        put("°", "");
        put("±", "");
        put("²", "");
        put("³", "");
        put("´", "");
        put("µ", "");
        put("¶", "");
        put("·", "");
        put("¸", "");
        put("¹", "");
        put("º", "");
        put("»", "");
        put("¼", "");
        put("½", "");
        put("¾", "");
        put("¿", "");
        // C0 - DF
        put("À", "A");
        put("Á", "A");
        put("Â", "A");
        put("Ã", "A");
        put("Ä", "A");
        put("Å", "A");
        put("Æ", "A");
        put("Ç", "C");
        put("È", "E");
        put("É", "E");
        put("Ê", "E");
        put("Ë", "E");
        put("Ì", "I");
        put("Í", "I");
        put("Î", "I");
        put("Ï", "I");
        put("Ð", "D");
        put("Ñ", "N");
        put("Ò", "O");
        put("Ó", "O");
        put("Ô", "O");
        put("Õ", "O");
        put("Ö", "O");
        put("×", "");
        put("Ø", "");
        put("Ù", "U");
        put("Ú", "U");
        put("Û", "U");
        put("Ü", "U");
        put("Þ", "P");
        put("ß", "B");
        // E0 - FF
        put("à", "a");
        put("á", "a");
        put("â", "a");
        put("ã", "a");
        put("ä", "a");
        put("å", "a");
        put("æ", "a");
        put("ç", "c");
        put("è", "e");
        put("é", "e");
        put("ê", "e");
        put("ë", "e");
        put("ì", "i");
        put("í", "i");
        put("î", "i");
        put("ï", "i");
        put("ð", "o");
        put("ñ", "n");
        put("ò", "o");
        put("ó", "o");
        put("ô", "o");
        put("õ", "o");
        put("ö", "o");
        put("÷", "");
        put("ø", "");
        put("ù", "u");
        put("ú", "u");
        put("û", "u");
        put("ü", "u");
        put("ý", "y");
        put("þ", "p");
        put("ÿ", "y");
    }};

    /**
     * Strips the article ("The", "An", "A") from the given string. If the given string begins
     * with a transliterable character (ie. "À"), the character is removed and replaced with a
     * non-accented character (ie. "A").
     * @param str the initial string
     * @return the output string
     */
    private String stripArticle(@NonNull String str) {
        // The pattern is case-insensitive and anchored at the start, so only a leading "a", "an"
        // or "the" followed by a whitespace character and a word is removed. "The Hobbit" becomes
        // "Hobbit", while "Anthem" and "Theory" are untouched because no whitespace follows the
        // article letters.
        String stripped = str.replaceAll("(?i)^\\b(an?|the)\\s\\b", "");
        // An empty string here makes substring throw StringIndexOutOfBoundsException, so callers
        // must pass a non-empty sort key.
        String firstCharacter = stripped.substring(0, 1);

        if (transliterations.containsKey(firstCharacter)) {
            // The key is used as a regex anchored with ^, so only the character at position 0
            // changes. Tracing "The Élan": stripping gives "Élan", and the "É" entry turns it into
            // "Elan".
            String pattern = "^" + firstCharacter;
            String replacement = transliterations.get(firstCharacter);
            stripped = stripped.replaceAll(pattern, replacement);
        }

        return stripped;
    }

    /**
     * @return a mapping of CatalogId to SortableItem<String> of the given purchases'
     * archived books
     */
    Map<CatalogId, SortableItem<String>> archivedBooks(
            @NonNull PurchaseManager purchaseManager,
            @NonNull CredentialsManager credentialsManager,
            @NonNull TitleFormatter titleFormatter) {
        // LinkedHashMap keeps insertion order.
        Map<CatalogId, SortableItem<String>> outputMap = new LinkedHashMap<>();

        // Only archived titles are requested, for the account purchaseManager itself reports,
        // paired with the current credentials.
        Iterable<SortableItem<String>> purchasedBooks = purchaseManager.getPurchasedBookTitles(
                purchaseManager.getMerchantAccount(),
                credentialsManager.getCredentials(),
                ArchiveStatus.ARCHIVED,
                titleFormatter);

        for (SortableItem<String> item : purchasedBooks) {
            // Only the sort key is normalized, while book id, title and rank pass through
            // unchanged. An item whose sort key is "The Hobbit" sorts under "Hobbit" but keeps its
            // title as given.
            String sortKey = stripArticle(item.sortKey);

            CatalogId sortKeyCatalogId = new CatalogId(Type.BOOK, item.bookId);
            SortableItem<String> outputItem = new SortableItem<>(
                    sortKey, item.bookId, item.title, item.rank);

            // If two items yield equal CatalogIds, the later one replaces the earlier and keeps
            // the earlier entry's insertion position in the LinkedHashMap.
            outputMap.put(sortKeyCatalogId, outputItem);
        }

        // Callers receive the map MapSorter returns for ascending order.
        return new MapSorter().sort(outputMap, SortOrder.ASCENDING);
    }

    /** @return a mapping of CatalogId to the added-time item of each purchased book */
    Map<CatalogId, SortableItem<Long>> bookAddedTimes(
            @NonNull PurchaseManager purchaseManager,
            @NonNull CredentialsManager credentialsManager) {
        // Items are stored exactly as returned, with no sort-key normalization, in a HashMap whose
        // iteration order is unspecified.
        Map<CatalogId, SortableItem<Long>> outputMap = new HashMap<>();

        Iterable<SortableItem<Long>> addedTimes = purchaseManager.getBookAddedTimes(
                purchaseManager.getMerchantAccount(), credentialsManager.getCredentials());

        for (SortableItem<Long> item : addedTimes) {
            CatalogId sortKeyCatalogId = new CatalogId(Type.BOOK, item.bookId);
            outputMap.put(sortKeyCatalogId, item);
        }

        return outputMap;
    }

    /**
     * @return a mapping of CatalogId to SortableItem<String> of the given purchases'
     * unarchived books
     */
    Map<CatalogId, SortableItem<String>> unarchivedBooks(
            @NonNull PurchaseManager purchaseManager,
            @NonNull CredentialsManager credentialsManager,
            @NonNull TitleFormatter titleFormatter) {
        // Unlike archivedBooks, this result is a plain HashMap with no sorting step, so its
        // iteration order is unspecified.
        Map<CatalogId, SortableItem<String>> outputMap = new HashMap<>();

        Iterable<SortableItem<String>> purchasedBooks = purchaseManager.getPurchasedBookTitles(
                purchaseManager.getMerchantAccount(),
                credentialsManager.getCredentials(),
                ArchiveStatus.UNARCHIVED,
                titleFormatter);

        for (SortableItem<String> item : purchasedBooks) {
            // The normalization matches archivedBooks, so archived and unarchived sort keys
            // compare on equal terms.
            String sortKey = stripArticle(item.sortKey);

            CatalogId sortKeyCatalogId = new CatalogId(Type.BOOK, item.bookId);
            SortableItem<String> outputItem = new SortableItem<>(
                    sortKey, item.bookId, item.title, item.rank);

            outputMap.put(sortKeyCatalogId, outputItem);
        }

        return outputMap;
    }

    /**
     * @return a map of the book id to its position for the given library store
     */
    Map<CatalogId, Long> bookPositions(
            @NonNull LibraryStore libraryStore,
            @NonNull PurchaseManager purchaseManager,
            @NonNull CredentialsManager credentialsManager) {
        Map<CatalogId, Long> outputMap = new HashMap<>();

        // Positions come from the library store rather than the purchase manager, but for the same
        // account and credentials. Each pair's first element is the book id and its second is the
        // position.
        Iterable<Pair<String, Long>> bookPositions =
                libraryStore.getBookPositions(
                        purchaseManager.getMerchantAccount(), credentialsManager.getCredentials());

        for (Pair<String,Long> item : bookPositions) {
            CatalogId sortKeyCatalogId = new CatalogId(Type.BOOK, item.first);
            outputMap.put(sortKeyCatalogId, item.second);
        }

        return outputMap;
    }

    /**
     * @return a map of item IDs to items, based on the purchased series
     */
    Map<CatalogId, SortableItem<String>> seriesItems(
            @NonNull PurchaseManager purchaseManager,
            @NonNull CredentialsManager credentialsManager) {
        Map<CatalogId, SortableItem<String>> outputMap = new HashMap<>();
        Iterable<SortableItem<String>> inputItems =
                purchaseManager.getPurchasedSeries(
                        purchaseManager.getMerchantAccount(), credentialsManager.getCredentials());

        for (SortableItem<String> inputItem : inputItems) {
            // Series entries are keyed with Type.SERIES, using the item's bookId field as the id.
            // They are stored unchanged, with no article stripping on their sort keys.
            CatalogId catalogId = new CatalogId(Type.SERIES, inputItem.bookId);
            outputMap.put(catalogId, inputItem);
        }

        return outputMap;
    }

}
