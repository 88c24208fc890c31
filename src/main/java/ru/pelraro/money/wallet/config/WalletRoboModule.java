/*
 * Guice module mapping the app's types to what builds them: the two database helpers and the
 * Property DAO come from the provider classes, while the API facade and each service interface are
 * linked to one concrete class. No scope is set here, so unless an implementation class declares
 * one, Guice builds a new instance or calls the provider for each injection.
 */
package ru.pelraro.money.wallet.config;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.j256.ormlite.dao.Dao;

import ru.pelraro.money.wallet.dao.DBHelper;
import ru.pelraro.money.wallet.dao.GeoDBHelper;
import ru.pelraro.money.wallet.domain.catalog.Property;
import ru.pelraro.money.wallet.network.DMRApiFacade;
import ru.pelraro.money.wallet.network.IDMRApiFacade;
import ru.pelraro.money.wallet.service.BalanceService;
import ru.pelraro.money.wallet.service.CardsService;
import ru.pelraro.money.wallet.service.CatalogService;
import ru.pelraro.money.wallet.service.CorrectionService;
import ru.pelraro.money.wallet.service.FeesService;
import ru.pelraro.money.wallet.service.GeoService;
import ru.pelraro.money.wallet.service.HistoryService;
import ru.pelraro.money.wallet.service.IBalanceService;
import ru.pelraro.money.wallet.service.ICardsService;
import ru.pelraro.money.wallet.service.ICatalogService;
import ru.pelraro.money.wallet.service.ICorrectionService;
import ru.pelraro.money.wallet.service.IFeesService;
import ru.pelraro.money.wallet.service.IGeoService;
import ru.pelraro.money.wallet.service.IHistoryService;
import ru.pelraro.money.wallet.service.IImageCache;
import ru.pelraro.money.wallet.service.IInvoicesService;
import ru.pelraro.money.wallet.service.ILoginService;
import ru.pelraro.money.wallet.service.ITemplatesService;
import ru.pelraro.money.wallet.service.ImageCache;
import ru.pelraro.money.wallet.service.InvoicesService;
import ru.pelraro.money.wallet.service.LoginService;
import ru.pelraro.money.wallet.service.TemplatesService;

/**
 * Модуль связывания интерфейсов с реализациями,
 * чтобы Guice мог их инжектить
 */
public class WalletRoboModule extends AbstractModule {
	@Override
	protected void configure() {
		// Anonymous TypeLiteral subclasses keep the full type, generic arguments included, as the
		// binding key.
		bind(new TypeLiteral<DBHelper>() {
		}).toProvider(DBHelperModelProvider.class);
		
		bind(new TypeLiteral<GeoDBHelper>() {
		}).toProvider(GeoDBHelperModelProvider.class);
		
		// The key is Dao<Property, String> exactly; an injection point declaring a raw Dao or
		// other type arguments does not match this binding.
		bind(new TypeLiteral<Dao<Property, String>>() {
		}).toProvider(PropertyDaoProvider.class);
		// Requesting an interface makes Guice build the named class and fill its own @Inject
		// members from these same bindings, so a service needing DBHelper receives it through
		// DBHelperModelProvider.
		bind(IDMRApiFacade.class).to(DMRApiFacade.class);
		bind(ILoginService.class).to(LoginService.class);
		bind(ICorrectionService.class).to(CorrectionService.class);
		bind(ICatalogService.class).to(CatalogService.class);
		bind(IBalanceService.class).to(BalanceService.class);
		bind(IFeesService.class).to(FeesService.class);
		bind(IInvoicesService.class).to(InvoicesService.class);
		bind(ICardsService.class).to(CardsService.class);
		bind(IHistoryService.class).to(HistoryService.class);
		bind(ITemplatesService.class).to(TemplatesService.class);
		bind(IGeoService.class).to(GeoService.class);
		bind(IImageCache.class).to(ImageCache.class);
	}
}
