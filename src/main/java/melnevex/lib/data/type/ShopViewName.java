/*
 * Declares a fixed set of named constants with no fields or methods, so each value is told apart
 * only by its name and ordinal.
 */
package melnevex.lib.data.type;

public enum ShopViewName {
	ShopCenter,
	ShopMainDuo,
	ShopGridMagazineView,
	ShopGridBookView,
	ShopListBookView,
	ShopListMagaizneView,
	ShopDetail,
	BackIssue,
	BackFromDetail,
	ShopTopChartMagazine,
	ShopTopChartBook,
	ShopBroswseBook,
	ShopBrosweMagazine
}
