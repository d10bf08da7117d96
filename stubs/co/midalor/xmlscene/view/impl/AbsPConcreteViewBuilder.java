/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

public abstract class AbsPConcreteViewBuilder<T extends View> implements IXMLSceneConcreteViewBuilder {
    private T view;

    protected abstract T createNewView(Context context);

    @Override
    public View build(Context context) {
        view = createNewView(context);
        return view;
    }

    @Override
    public T getView() {
        return view;
    }
}
