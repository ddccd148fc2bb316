/*
 * Declares the activity-scoped component whose only method, getPresenter, exposes the presenter
 * built from PWMainModule and the two parent components.
 */
package br.com.sollavex.android.porting.posweb.di.components;

import br.com.sollavex.android.porting.posweb.PwBrowserContract;
import br.com.sollavex.android.porting.posweb.di.modules.PWMainModule;
import br.com.sollavex.android.porting.posweb.di.scopes.PerActivity;

import dagger.Component;

@PerActivity
@Component(dependencies = {ApplicationComponent.class, ApplicationDepsComponent.class}, modules = PWMainModule.class)
public interface PWMainComponent {

    PwBrowserContract.Presenter getPresenter();

}
