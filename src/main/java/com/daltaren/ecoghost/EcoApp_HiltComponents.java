/*
 * Defines the Dagger component tree that Hilt uses for this app. SingletonC is the root
 * @Component, and ActivityRetainedC, ActivityC, FragmentC, ViewWithFragmentC, ViewC, ViewModelC
 * and ServiceC are each a @Subcomponent. A child is reached through a small module that lists it
 * in `subcomponents` and binds its Builder to Hilt's matching builder interface. The parent-child
 * nesting follows the module lists: the root installs the retained and service builder modules,
 * retained installs the activity and view-model builders, activity installs the fragment and view
 * builders, and fragment installs the view-with-fragment builder. The entry-point interfaces each
 * component implements let Hilt's managers fetch these builders from the parent, and each scope
 * annotation ties a binding's lifetime to one level.
 */
package com.daltaren.ecoghost;

import com.daltaren.ecoghost.data.net.NetworkModule;
import com.daltaren.ecoghost.ui.approvals.ApprovalsViewModel_HiltModules;
import com.daltaren.ecoghost.ui.entry.EntryViewModel_HiltModules;
import com.daltaren.ecoghost.ui.home.HomeViewModel_HiltModules;
import com.daltaren.ecoghost.ui.login.LoginViewModel_HiltModules;
import com.daltaren.ecoghost.ui.movements.MovementsViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class EcoApp_HiltComponents {
  /**
   * The private constructor keeps this holder of nested modules and components from being
   * instantiated.
   */
  private EcoApp_HiltComponents() {
  }

  /**
   * Listing ViewWithFragmentC under `subcomponents` makes its Builder available in whichever
   * component installs this module, which here is FragmentC, so views built inside a fragment hang
   * below that fragment's component.
   */
  @dagger.Module(
      subcomponents = EcoApp_HiltComponents.ViewWithFragmentC.class
  )
  abstract interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * @see dagger.hilt.android.components.ViewWithFragmentComponent
   */
  @dagger.hilt.android.scopes.ViewScoped
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * @see dagger.hilt.android.components.ViewWithFragmentComponent
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * ActivityC installs this module, so each fragment component is a child of its activity's
   * component; FragmentC in turn exposes the view-with-fragment builder through its entry-point
   * interface.
   */
  @dagger.Module(
      subcomponents = EcoApp_HiltComponents.FragmentC.class
  )
  abstract interface FragmentCBuilderModule {
    /**
     * Maps Hilt's FragmentComponentBuilder onto FragmentC.Builder.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * @see dagger.hilt.android.components.FragmentComponent
   */
  @dagger.hilt.android.scopes.FragmentScoped
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * @see dagger.hilt.android.components.FragmentComponent
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * ActivityC installs this module as well, so views outside fragments get components directly
   * under the activity's component; ViewC itself installs no modules.
   */
  @dagger.Module(
      subcomponents = EcoApp_HiltComponents.ViewC.class
  )
  abstract interface ViewCBuilderModule {
    /**
     * Maps Hilt's ViewComponentBuilder onto ViewC.Builder.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * @see dagger.hilt.android.components.ViewComponent
   */
  @dagger.hilt.android.scopes.ViewScoped
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * @see dagger.hilt.android.components.ViewComponent
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * ActivityRetainedC installs this module. ActivityC installs the fragment and view builder
   * modules plus two Hilt wrapper modules, and it implements MainActivity_GeneratedInjector, which
   * is the path through which MainActivity receives its fields.
   */
  @dagger.Module(
      subcomponents = EcoApp_HiltComponents.ActivityC.class
  )
  abstract interface ActivityCBuilderModule {
    /**
     * Maps Hilt's ActivityComponentBuilder onto ActivityC.Builder.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * @see dagger.hilt.android.components.ActivityComponent
   */
  @dagger.hilt.android.scopes.ActivityScoped
  @Subcomponent(
      modules = {
        FragmentCBuilderModule.class,
        ViewCBuilderModule.class,
        HiltWrapper_ActivityModule.class,
        HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * @see dagger.hilt.android.components.ActivityComponent
     */
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * ActivityRetainedC installs this module next to the activity builder, so view-model components
   * are siblings of activity components and not their children. ViewModelC installs the
   * BindsModule of each of the five view models plus Hilt's view-model module, while the matching
   * KeyModule of each is listed in ActivityRetainedC.
   */
  @dagger.Module(
      subcomponents = EcoApp_HiltComponents.ViewModelC.class
  )
  abstract interface ViewModelCBuilderModule {
    /**
     * Maps Hilt's ViewModelComponentBuilder onto ViewModelC.Builder.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * @see dagger.hilt.android.components.ViewModelComponent
   */
  @dagger.hilt.android.scopes.ViewModelScoped
  @Subcomponent(
      modules = {
        ApprovalsViewModel_HiltModules.BindsModule.class,
        EntryViewModel_HiltModules.BindsModule.class,
        HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
        HomeViewModel_HiltModules.BindsModule.class,
        LoginViewModel_HiltModules.BindsModule.class,
        MovementsViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    /**
     * @see dagger.hilt.android.components.ViewModelComponent
     */
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * SingletonC installs this module, so the retained component is the root's direct child. Its
   * module list joins the activity and view-model builder modules, the lifecycle and
   * SavedStateHandle wrapper modules, and one KeyModule per view model. Each view model therefore
   * appears twice across this file, by KeyModule here and by BindsModule in ViewModelC.
   */
  @dagger.Module(
      subcomponents = EcoApp_HiltComponents.ActivityRetainedC.class
  )
  abstract interface ActivityRetainedCBuilderModule {
    /**
     * Maps Hilt's ActivityRetainedComponentBuilder onto ActivityRetainedC.Builder.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * @see dagger.hilt.android.components.ActivityRetainedComponent
   */
  @dagger.hilt.android.scopes.ActivityRetainedScoped
  @Subcomponent(
      modules = {
        ApprovalsViewModel_HiltModules.KeyModule.class,
        ActivityCBuilderModule.class,
        ViewModelCBuilderModule.class,
        EntryViewModel_HiltModules.KeyModule.class,
        HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
        HiltWrapper_SavedStateHandleModule.class,
        HomeViewModel_HiltModules.KeyModule.class,
        LoginViewModel_HiltModules.KeyModule.class,
        MovementsViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * @see dagger.hilt.android.components.ActivityRetainedComponent
     */
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @dagger.Module(
      subcomponents = EcoApp_HiltComponents.ServiceC.class
  )
  abstract interface ServiceCBuilderModule {
    /**
     * Maps Hilt's ServiceComponentBuilder onto ServiceC.Builder.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * @see dagger.hilt.android.components.ServiceComponent
   */
  @dagger.hilt.android.scopes.ServiceScoped
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * @see dagger.hilt.android.components.ServiceComponent
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * @see dagger.hilt.components.SingletonComponent
   */
  @Singleton
  @Component(
      modules = {
        ApplicationContextModule.class,
        ActivityRetainedCBuilderModule.class,
        ServiceCBuilderModule.class,
        HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
        NetworkModule.class
      }
  )
  public abstract static class SingletonC implements EcoApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent {
  }
}
