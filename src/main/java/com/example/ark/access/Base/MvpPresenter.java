package com.example.ark.access.Base;

/**
 * A presenter that is attached to its view on create and detached on destroy.
 */
public interface MvpPresenter<V extends MvpView> {

    void onAttach(V mvpView);

    void onDetach();
}
