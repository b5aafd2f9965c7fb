package net.obrarix.view;

import net.obrarix.provider.product.ProductCursor;

/**
 * A part of a list page that follows the user's product state while the page lives.
 */
public interface LoadingView {

    void update(ProductCursor products);

    void release();
}
