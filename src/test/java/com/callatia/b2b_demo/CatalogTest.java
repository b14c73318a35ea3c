/*
 * Drives the catalogue screens end to end under Robolectric against a local ShopServer built from
 * ShopServer.loadData(), starting every test from a customer who logged in through the drawer and
 * reached the home categories. Each test taps real views, then waits through the shared waitFor
 * helper for the fragment in R.id.frame and its lists to reach the expected state, since server
 * replies arrive asynchronously. Helpers find the current screen, read group and row texts, and
 * look up lines in the static AppUtils.cartItems, which the tests read directly to check
 * quantities, slab prices and amounts. Some tests edit server.state() before acting so the app
 * sees changed or empty stock.
 */
package com.callatia.b2b_demo;

import static com.callatia.b2b_demo.LoginTest.dialogMessage;
import static com.callatia.b2b_demo.StartTest.rows;
import static com.callatia.b2b_demo.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callatia.b2b_demo.Activity.MainActivity;
import com.callatia.b2b_demo.Activity.ViewPdfActivity;
import com.callatia.b2b_demo.Util.AppUtils;
import com.callatia.b2b_demo.fragment.BrandListFragment;
import com.callatia.b2b_demo.fragment.CartFragment;
import com.callatia.b2b_demo.fragment.CategoryFragment;
import com.callatia.b2b_demo.fragment.DynamicSecondCategoryFragment;
import com.callatia.b2b_demo.fragment.LoginFragment;
import com.callatia.b2b_demo.fragment.ParticularProductDetailsFragment;
import com.callatia.b2b_demo.fragment.ProductFragment;
import com.callatia.b2b_demo.fragment.SearchFragment;
import com.callatia.b2b_demo.fragment.WhereUseFragment;
import com.callatia.b2b_demo.model.OrderRecord;
import com.callatia.s244_myfamilymart.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ShopServer;

/** The catalogue jobs, from the home categories of a logged-in customer. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    /**
     * Created and started fresh before each test and stopped after it, so edits made through
     * state() stay within one test.
     */
    private ShopServer server;
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        server = new ShopServer(ShopServer.loadData());
        server.start();
        // These static collections outlive a single activity, so they are emptied before each
        // test; otherwise favourites or products from an earlier test would still be present.
        AppUtils.favoriteItems.clear();
        CategoryFragment.products.clear();
        // setup() takes the activity through create, start and resume, so its views and drawer
        // exist before the login item is chosen.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("login", "")).setup().get();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigation_view);
        // Choosing the drawer's login item commits the login screen; the screen() call that
        // follows runs that transaction so the number and password fields can be found.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.login));
        screen();
        ((EditText) main.findViewById(R.id.etnumber)).setText("9876543210");
        ((EditText) main.findViewById(R.id.etpassword)).setText("1234");
        main.findViewById(R.id.Login_btn).performClick();
        // Login counts as finished only once the category screen shows at least one group, which
        // is the state every test begins from.
        waitFor(() -> screen() instanceof CategoryFragment && groups().size() > 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Fragment screen() {
        // Committed fragment transactions run later by default; executing them first makes the
        // lookup return the screen just navigated to, not the previous one.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private List<String> groups() {
        List<String> names = new ArrayList<>();
        // The list is absent on screens other than the categories, and the adapter may not be set
        // yet; both cases yield an empty list, so wait conditions like groups().size() > 0 stay
        // false instead of throwing.
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listpost);
        ExpandableListAdapter adapter = list == null ? null : list.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            // Passing null as the convert view builds a fresh group view, so each group's title is
            // read even when it is not laid out on screen.
            names.add(((TextView) adapter.getGroupView(i, false, null, list).findViewById(R.id.txtcat)).getText().toString());
        }
        return names;
    }

    @Test
    public void homeShowsCategoriesBrandGroupSelfPagingOffersAndCartBadge() throws Exception {
        // Waits for the customer's saved cart to load, so the badge read below shows 1 before
        // anything is added.
        waitFor(() -> AppUtils.cartItems.size() > 0);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.home));
        waitFor(() -> screen() instanceof CategoryFragment && groups().size() > 0);
        // Two categories come first and the brand group last, three groups in all.
        assertEquals(List.of("Beverages", "Snacks", "Shop by Brand"), groups());
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listpost);
        // The offer banner sits in the list as a header view, so one header means the banner has
        // been attached.
        waitFor(() -> list.getHeaderViewsCount() == 1);
        ViewPager banner = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(3, banner.getAdapter().getCount());
        int first = banner.getCurrentItem();
        // Advances the main looper one simulated second at a time, up to 20 seconds, until the
        // banner moves; the assertion then requires a move of exactly one page, for example from
        // page 0 to page 1.
        for (int second = 0; second < 20 && banner.getCurrentItem() == first; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(first + 1, banner.getCurrentItem());
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        View cart = toolbar.getMenu().findItem(R.id.action_cart).getActionView();
        assertEquals("1", ((TextView) cart.findViewById(R.id.actionbar_notifcation_textview)).getText().toString());
        // The banner's + puts the product of its own page into the cart.
        ViewGroup pages = (ViewGroup) banner;
        // A ViewPager's children are only the pages it has created, so the loop taps + on
        // whichever created page shows the product.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (((TextView) pages.getChildAt(i).findViewById(R.id.txtproduct)).getText().toString().equals("Green Tea 100g")) {
                pages.getChildAt(i).findViewById(R.id.imgplus).performClick();
            }
        }
        // Green Tea becomes a new line of quantity 1, which with the line loaded at login makes
        // two cart lines.
        assertEquals(1, (int) cartLine("P1001").getQuantity());
        assertEquals(2, AppUtils.cartItems.size());
        // Five of the capsules reach their 5-50 slab, so the cart line takes that slab's price.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (((TextView) pages.getChildAt(i).findViewById(R.id.txtproduct)).getText().toString().equals("Coffee Capsules 10pk")) {
                for (int tap = 0; tap < 5; tap++) {
                    pages.getChildAt(i).findViewById(R.id.imgplus).performClick();
                }
            }
        }
        assertEquals("250", cartLine("P1004").getOfferPrice());
        // The amount follows the slab price: 5 × 250 = 1250.
        assertEquals(1250.0, cartLine("P1004").getAmount(), 0.001);
        // Tapping the badge image opens the cart screen, and back returns to the categories.
        cart.findViewById(R.id.actionbar_notifcation_imgview).performClick();
        waitFor(() -> screen() instanceof CartFragment);
        main.onBackPressed();
        waitFor(() -> screen() instanceof CategoryFragment);
    }

    /** Taps a toolbar item once the menu has been rebuilt for the screen shown (on the next frame). */
    private void tapMenu(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Runs any transaction the menu action committed, so callers see the screen it opened.
        screen();
    }

    private boolean searchOpen() {
        // The search field counts as open when its action view is expanded.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).isActionViewExpanded();
    }

    private void type(String query) {
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        // Passing false only sets the text, as typing would, without submitting; idle() then runs
        // the queued main-looper work before the caller checks the list.
        search.setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openGroup(String name) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listpost);
        int group = groups().indexOf(name);
        // An expandable list counts header views ahead of groups, so the flat position is the
        // header count plus the group index; with the banner header, Beverages at index 0 is
        // clicked at position 1, and the group index is passed as the id.
        list.performItemClick(null, list.getHeaderViewsCount() + group, group);
        screen();
    }

    /** A fresh view of the product list's row showing a product. */
    private View productRow(ListView list, String product) {
        // Row texts give the row's index, and a null convert view makes the adapter bind a new row
        // for that product, so clicks reach listeners set up for current data.
        int row = rows(list, R.id.txtproduct).indexOf(product);
        return list.getAdapter().getView(row, null, list);
    }

    /**
     * Returns null when no cart line has the article number.
     */
    private static OrderRecord cartLine(String articleNo) {
        for (OrderRecord line : AppUtils.cartItems) {
            if (line.getArticleNo().equals(articleNo)) {
                return line;
            }
        }
        return null;
    }

    /** Home, Beverages, and the product list of its ALL tab once every page has come in. */
    private ListView beveragesProducts() throws Exception {
        openGroup("Beverages");
        // scrollToEnd runs on every poll, so each attempt scrolls to the newest last row and
        // requests the next page until all five products are listed.
        waitFor(() -> screen() instanceof DynamicSecondCategoryFragment && products() != null
                && scrollToEnd(products()) == 5);
        return products();
    }

    /** Scrolls a list to its last row, as a user would to see more: the rows it has so far. */
    private static int scrollToEnd(ListView list) {
        // On an empty list the selection asked for is -1.
        list.setSelection(list.getCount() - 1);
        return rows(list, R.id.txtproduct).size();
    }

    /** The product list of the category screen's current tab. */
    private ListView products() {
        // A ViewPager keeps neighbouring tabs created, so several ProductFragments can exist; only
        // the tab visible to the user and with a view counts.
        for (Fragment tab : screen().getChildFragmentManager().getFragments()) {
            if (tab instanceof ProductFragment && tab.getUserVisibleHint() && tab.getView() != null) {
                return (ListView) tab.getView().findViewById(R.id.listpost);
            }
        }
        return null;
    }

    @Test
    public void shopByBrandListsBrandsFiltersFromThreeLettersAndOpensTheBrandsCategories() throws Exception {
        openGroup("Shop by Brand");
        // The brand grid fills after a server reply, so the test waits for at least one brand name
        // before reading all four.
        waitFor(() -> screen() instanceof BrandListFragment && rows((AdapterView<?>) main.findViewById(R.id.gridbrand), R.id.txtname).size() > 0);
        AdapterView<?> first = (AdapterView<?>) main.findViewById(R.id.gridbrand);
        assertEquals(List.of("Leafy", "Brewco", "Crumbs", "Fresho"), rows(first, R.id.txtname));
        // Tapping the first brand opens a category screen for it, complete with the banner header.
        first.performItemClick(first.getAdapter().getView(0, null, first), 0, 0);
        waitFor(() -> screen() instanceof CategoryFragment && groups().size() > 0
                && ((ExpandableListView) main.findViewById(R.id.listpost)).getHeaderViewsCount() == 1);
        main.onBackPressed();
        waitFor(() -> screen() instanceof BrandListFragment
                && rows((AdapterView<?>) main.findViewById(R.id.gridbrand), R.id.txtname).size() > 0);
        // Going back rebuilds the brand list, so the grid is looked up again rather than reusing
        // the earlier reference.
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridbrand);
        assertEquals(List.of("Leafy", "Brewco", "Crumbs", "Fresho"), rows(grid, R.id.txtname));
        tapMenu(R.id.action_search);
        waitFor(this::searchOpen);
        type("br");
        // Two letters leave all four brands listed, because filtering starts at the third letter.
        assertEquals(4, grid.getAdapter().getCount());
        type("cru");
        // The third letter narrows the grid to a single brand.
        waitFor(() -> rows(grid, R.id.txtname).equals(List.of("Crumbs")));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitFor(() -> screen() instanceof CategoryFragment && groups().size() > 0);
        // That brand's category screen lists only Snacks, not the full home set.
        assertEquals(List.of("Snacks"), groups());
        // Home rebuilds the full three groups, and Beverages then opens with its product count, 5,
        // in the title.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.home));
        waitFor(() -> groups().size() == 3);
        openGroup("Beverages");
        waitFor(() -> screen() instanceof DynamicSecondCategoryFragment && text(R.id.toolbar_title).equals("Beverages(5)"));
    }

    @Test
    public void categoryTabsDrillDownToTheNextLevelAndShowTheMiniCart() throws Exception {
        openGroup("Beverages");
        waitFor(() -> screen() instanceof DynamicSecondCategoryFragment && text(R.id.toolbar_title).equals("Beverages(5)"));
        ViewPager tabs = (ViewPager) screen().getView().findViewById(R.id.pager);
        // The tabs are ALL followed by the two sub-categories, three pages in all.
        waitFor(() -> tabs.getAdapter().getCount() == 3);
        assertEquals("ALL", tabs.getAdapter().getPageTitle(0));
        assertEquals("Tea & Coffee", tabs.getAdapter().getPageTitle(1));
        assertEquals("Juices", tabs.getAdapter().getPageTitle(2));
        // Kept to tell when a new screen replaces the Beverages one.
        Fragment beverages = screen();
        // Choosing a sub-category tab opens a new category screen for that level, so the test
        // waits for a different fragment whose title carries the Juices count, 1.
        tabs.setCurrentItem(2);
        waitFor(() -> screen() != beverages && text(R.id.toolbar_title).equals("Juices(1)"));
        ViewPager juices = (ViewPager) screen().getView().findViewById(R.id.pager);
        // The next level has ALL plus one sub-category, two pages.
        waitFor(() -> juices.getAdapter().getCount() == 2);
        assertEquals("Fruit Juices", juices.getAdapter().getPageTitle(1));

        // The icon shows the mini cart inside the category screen and retitles the toolbar My
        // Cart.
        screen().getView().findViewById(R.id.icon_android).performClick();
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.cart).getVisibility());
        assertEquals("My Cart", text(R.id.toolbar_title));
        ExpandableListView cart = (ExpandableListView) screen().getView().findViewById(R.id.cart).findViewById(R.id.listpost);
        assertEquals(1, cart.getExpandableListAdapter().getGroupCount());
        // A group's child view holds the grid of that group's cart lines; its first line shows a
        // count of 2.
        ViewGroup group = (ViewGroup) cart.getExpandableListAdapter().getChildView(0, 0, true, null, cart);
        android.widget.AbsListView lines = (android.widget.AbsListView) group.findViewById(R.id.gridsecond);
        assertEquals("2", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.txtcount)).getText().toString());
    }

    @Test
    public void miniCartOpensWhenTheCartIsEmpty() throws Exception {
        // The cart is loaded before it is cleared, so a late load cannot refill it afterwards and
        // the mini cart really opens on an empty cart.
        waitFor(() -> AppUtils.cartItems.size() > 0);
        AppUtils.cartItems.clear();
        openGroup("Beverages");
        waitFor(() -> screen() instanceof DynamicSecondCategoryFragment && text(R.id.toolbar_title).equals("Beverages(5)"));
        screen().getView().findViewById(R.id.icon_android).performClick();
        assertEquals("My Cart", text(R.id.toolbar_title));
    }

    @Test
    public void productListPagesInSlabPricedQuantitiesSortsFiltersAndShowsOffers() throws Exception {
        ListView list = beveragesProducts();
        productRow(list, "Green Tea 100g").findViewById(R.id.imgplus).performClick();
        assertEquals(1, (int) cartLine("P1001").getQuantity());
        EditText count = (EditText) productRow(list, "Green Tea 100g").findViewById(R.id.txtcount);
        count.setText("12");
        // The typed count only takes effect through the Done editor action, which sets the line to
        // 12, so the amount is 12 × 92 = 1104.
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(12, (int) cartLine("P1001").getQuantity());
        assertEquals(12 * 92.0, cartLine("P1001").getAmount(), 0.001);

        // The offers link opens a dialog listing the capsules' two price slabs.
        productRow(list, "Coffee Capsules 10pk").findViewById(R.id.txtOffers).performClick();
        ListView slabs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mainListView);
        assertEquals(2, slabs.getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        // The product list's parent view holds the sort and filter buttons.
        View fragment = (View) list.getParent();
        // Z to A order puts Coffee Capsules first and Mango Juice fifth of the five.
        fragment.findViewById(R.id.fab22).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rbtnztoa)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnsubmit).performClick();
        waitFor(() -> rows(list, R.id.txtproduct).get(0).equals("Coffee Capsules 10pk"));
        assertEquals("Mango Juice 1L", rows(list, R.id.txtproduct).get(4));

        fragment.findViewById(R.id.fab12).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((RadioButton) filter.findViewById(R.id.rbtnname)).setChecked(true);
        ((EditText) filter.findViewById(R.id.etsearch)).setText("coffee");
        // A name filter for coffee leaves two of the five products.
        filter.findViewById(R.id.btnsubmit).performClick();
        waitFor(() -> rows(list, R.id.txtproduct).size() == 2);

        fragment.findViewById(R.id.fab12).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        ((RadioButton) range.findViewById(R.id.rbtnprice)).setChecked(true);
        // Checking the price option shows the range control, and the looper must run before it can
        // be touched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup choices = (ViewGroup) range.findViewById(R.id.rbtnfilter);
        View bar = choices.getChildAt(choices.getChildCount() - 1);
        float y = bar.getHeight() / 2f;
        // A press at the right end of the last choice, then a release at its middle, moves the
        // range's upper end halfway along the control.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        range.findViewById(R.id.btnsubmit).performClick();
        // The narrowed range leaves four products, none of them the capsules.
        waitFor(() -> rows(list, R.id.txtproduct).size() == 4);
        assertTrue(!rows(list, R.id.txtproduct).contains("Coffee Capsules 10pk"));
    }

    @Test
    public void productQuantityRefusesAnEmptyCountAndSendsAGuestToLogin() throws Exception {
        ListView list = beveragesProducts();
        EditText count = (EditText) productRow(list, "Green Tea 100g").findViewById(R.id.txtcount);
        count.setText("");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An emptied count with Done is refused with a dialog instead of changing the cart.
        assertEquals("Product quantity cannot be empty.", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        NavigationView drawer = (NavigationView) main.findViewById(R.id.navigation_view);
        // Logging out opens the login screen; back returns to the product list, where + now
        // refuses a guest, shows the login error and opens the login screen again.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.Logout));
        screen();
        main.onBackPressed();
        waitFor(() -> screen() instanceof DynamicSecondCategoryFragment);
        productRow(list, "Green Tea 100g").findViewById(R.id.imgplus).performClick();
        assertEquals(main.getString(R.string.CartLoginError), dialogMessage());
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void productDetailsShowImagesSchemeAndPutQuantityFavouriteAndPdfToWork() throws Exception {
        ListView list = beveragesProducts();
        productRow(list, "Masala Chai 250g").findViewById(R.id.txtpdf).performClick();
        // The row's PDF link starts an activity whose pdf_link extra is named after the article
        // number.
        assertEquals("P1003.pdf", shadowOf(main).getNextStartedActivity().getStringExtra("pdf_link"));
        productRow(list, "Masala Chai 250g").findViewById(R.id.txtinfo).performClick();
        waitFor(() -> screen() instanceof ParticularProductDetailsFragment);
        View details = screen().getView();
        ViewPager images = (ViewPager) details.findViewById(R.id.as_view_pager);
        // The details screen loads two product images.
        waitFor(() -> images.getAdapter() != null && images.getAdapter().getCount() == 2);
        // The plain article price is struck through while the scheme price of 85 is shown.
        assertTrue((((TextView) details.findViewById(R.id.tv_articlePrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(((TextView) details.findViewById(R.id.txtschemeprice)).getText().toString().contains("85"));

        details.findViewById(R.id.imgplus).performClick();
        details.findViewById(R.id.imgplus).performClick();
        assertEquals(2, (int) cartLine("P1003").getQuantity());
        // Two taps give quantity 2 at the scheme price, 2 × 85 = 170.
        assertEquals(170.0, cartLine("P1003").getAmount(), 0.001);
        details.findViewById(R.id.txtfav).performClick();
        assertTrue(AppUtils.favoriteItems.stream().anyMatch(f -> f.getArticleNo().equals("P1003")));
        // The details PDF link opens ViewPdfActivity with the same pdf_link extra as the list row.
        details.findViewById(R.id.txtpdf).performClick();
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("P1003.pdf", pdf.getStringExtra("pdf_link"));
    }

    @Test
    public void whereUsedListsMakeModelYearAndFiltersFromThreeLetters() throws Exception {
        ListView list = beveragesProducts();
        productRow(list, "Coffee Capsules 10pk").findViewById(R.id.txtWhereUse).performClick();
        waitFor(() -> screen() instanceof WhereUseFragment);
        ListView uses = (ListView) main.findViewById(R.id.WhereUseListView);
        // The capsules are used in three make, model and year rows.
        assertEquals(3, uses.getAdapter().getCount());
        tapMenu(R.id.menu_search);
        waitFor(this::searchOpen);
        type("Ka");
        // Two letters keep all three rows; from three letters the list narrows to one.
        assertEquals(3, uses.getAdapter().getCount());
        type("Kaf");
        assertEquals(1, uses.getAdapter().getCount());
    }

    @Test
    public void searchFiltersTheStoresArticlesWordByWordAndAddsToTheCart() throws Exception {
        tapMenu(R.id.action_search);
        // The toolbar search opens the search screen with its field already expanded.
        waitFor(() -> screen() instanceof SearchFragment && searchOpen());
        ListView results = (ListView) screen().getView().findViewById(R.id.listpost);
        type("coffee capsules");
        waitFor(() -> rows(results, R.id.txtproduct).equals(List.of("Coffee Capsules 10pk")));
        // Both queries find only the capsules; the second uses words other than the product's
        // name.
        type("brewmatic cafe");
        waitFor(() -> rows(results, R.id.txtproduct).equals(List.of("Coffee Capsules 10pk")));
        productRow(results, "Coffee Capsules 10pk").findViewById(R.id.imgplus).performClick();
        assertEquals(1, (int) cartLine("P1004").getQuantity());
        // The search screen's cart count reaches 2: the line loaded at login plus the capsules.
        assertEquals("2", ((TextView) screen().getView().findViewById(R.id.cartlayout).findViewById(R.id.txtcount)).getText().toString());
        type("green coffee");
        // No article holds both words, so the error message replaces the results.
        waitFor(() -> "No product Found!!".equals(((TextView) screen().getView().findViewById(R.id.txterrormsg)).getText().toString()));
        // Raising P1002's offer price in the server's store S1 stock shows that the next search
        // reads the changed stock, and the line it adds takes 130.
        org.json.JSONArray stock = server.state().getJSONObject("products").getJSONArray("S1");
        for (int i = 0; i < stock.length(); i++) {
            if (stock.getJSONObject(i).getString("no").equals("P1002")) {
                stock.getJSONObject(i).put("offer_price", "130");
            }
        }
        type("instant coffee");
        waitFor(() -> rows(results, R.id.txtproduct).equals(List.of("Instant Coffee 50g"))
                && rows(results, R.id.txtofferprice).get(0).endsWith("130"));
        productRow(results, "Instant Coffee 50g").findViewById(R.id.imgplus).performClick();
        assertEquals("130", cartLine("P1002").getOfferPrice());
    }


    @Test
    public void emptyBrandAndProductListsShowTheirMessages() throws Exception {
        // Removing store S1's brands and emptying its products makes both lists come back empty
        // from the server.
        server.state().getJSONObject("brands").remove("S1");
        server.state().getJSONObject("products").put("S1", new org.json.JSONArray());
        openGroup("Shop by Brand");
        waitFor(() -> screen() instanceof BrandListFragment && text(R.id.txterrormsg).equals("Sorry,No Brands Found!!"));
        main.onBackPressed();
        waitFor(() -> screen() instanceof CategoryFragment && groups().size() == 3);
        openGroup("Snacks");
        // The empty product message sits in the tab's own layout, next to its list.
        waitFor(() -> screen() instanceof DynamicSecondCategoryFragment && products() != null
                && ((TextView) ((View) products().getParent()).findViewById(R.id.txterrormsg)).getText().toString().equals("Sorry,No Product Found!!"));
    }
}
