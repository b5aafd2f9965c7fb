package net.obrarix.provider.base;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a selection and its arguments for the table at getContentUri(). Conditions are joined
 * with AND, whether or not and() is called between them.
 */
public abstract class SelectionBuilder<T extends SelectionBuilder<T>> {

    private static final String AND = " AND ";

    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>();

    protected abstract Uri getContentUri();

    /**
     * One value gives "column=?", several give "column IN (?,...)", a null value gives
     * "column IS NULL" and no values give no condition.
     */
    protected void where(String column, Object... values) {
        addCondition(column, values, false);
    }

    /**
     * The negation of where: "column<>?", "column NOT IN (?,...)" or "column IS NOT NULL".
     */
    protected void whereNot(String column, Object... values) {
        addCondition(column, values, true);
    }

    private void addCondition(String column, Object[] values, boolean not) {
        if (values != null && values.length == 0) return;
        and();
        selection.append(column);
        if (values == null || (values.length == 1 && values[0] == null)) {
            selection.append(not ? " IS NOT NULL" : " IS NULL");
        } else if (values.length == 1) {
            selection.append(not ? "<>?" : "=?");
            selectionArgs.add(String.valueOf(values[0]));
        } else {
            selection.append(not ? " NOT IN (" : " IN (");
            for (int i = 0; i < values.length; i++) {
                selection.append(i > 0 ? ",?" : "?");
                selectionArgs.add(String.valueOf(values[i]));
            }
            selection.append(')');
        }
    }

    @SuppressWarnings("unchecked")
    public T and() {
        if (selection.length() > 0 && selection.lastIndexOf(AND) != selection.length() - AND.length()) {
            selection.append(AND);
        }
        return (T) this;
    }

    protected static String[] toStrings(long[] values) {
        String[] res = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            res[i] = String.valueOf(values[i]);
        }
        return res;
    }

    public String getSelection() {
        String res = selection.toString();
        if (res.endsWith(AND)) res = res.substring(0, res.length() - AND.length());
        return res.isEmpty() ? null : res;
    }

    public String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    public Uri buildUri() {
        return getContentUri();
    }

    /**
     * Deletes the rows this selection matches and returns their number.
     */
    public int delete(ContentResolver contentResolver) {
        return contentResolver.delete(getContentUri(), getSelection(), getSelectionArgs());
    }
}
