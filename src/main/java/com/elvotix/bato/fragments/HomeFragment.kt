/*
 * Builds the home screen: a banner carousel of server-supplied slides with dot indicators, a
 * welcome header showing the stored user name and file number, a list of consulted doctors and a
 * title and content block. onCreateView inflates the English or Arabic layout once, idMappings
 * binds the views and sets up the pager and RecyclerView, and homeScreen then sends the request
 * with code 2. The reply arrives in onSuccess, which refills homeSlidesList and consultedDoctors,
 * lists held by reference by their adapters, and fills the text block; onError shows a toast
 * instead. Tapping a slide lets HomeSlidesPagerAdapter swap fragment_container for another screen,
 * and the details button opens the profile through MainActivity.
 */
package com.elvotix.bato.fragments

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.tabs.TabLayout
import com.elvotix.bato.R
import com.elvotix.bato.activities.MainActivity
import com.elvotix.bato.adapters.ConsultedDoctorsAdapter
import com.elvotix.bato.models.homeScreen.ConsultedDoctors
import com.elvotix.bato.models.homeScreen.HomeScreenResponse
import com.elvotix.bato.models.homeScreen.HomeSlidesItem
import com.elvotix.bato.parser.ConsultedDoctorsDetails
import com.elvotix.bato.util.ApiCallListener
import com.elvotix.bato.util.ApiClient
import com.elvotix.bato.util.AppPrefs
import com.elvotix.bato.util.BaseFragment
import com.elvotix.bato.util.KKViewPager
import com.elvotix.bato.util.RetrofitApiCall

/**
 * Acts as its own ApiCallListener and click listener, so both the API reply and the button tap
 * come back into this instance; rootView, the lists and the adapters are fields, so they last as
 * long as the fragment instance rather than its view.
 */
class HomeFragment : BaseFragment(), ApiCallListener, View.OnClickListener {
    var vPagerImages: ViewPager? = null
    lateinit var imagesArr: Array<Int>
    var rootView: View? = null
    var lblTitle: TextView? = null
    var lblUserName: TextView? = null
    var lblUserFileNo: TextView? = null
    /**
     * Keeps the bundle given to onCreate, which is null on a first creation.
     */
    var savedInstanceState: Bundle? = null
    var btnViewDetails: Button? = null
    var lblContent: TextView? = null
    var tabDots: TabLayout? = null
    private var mPager: KKViewPager? = null
    var consultedDoctorsList: ArrayList<ConsultedDoctorsDetails> = ArrayList()
    var consultedDoctorsDetails: ConsultedDoctorsDetails? = null
    var consultedDoctorsRecyclerView: RecyclerView? = null
    var consultedDoctorsAdapter: ConsultedDoctorsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.savedInstanceState = savedInstanceState
    }

    /**
     * setHeaders(false) runs on every call, but the view is built only once; the activity must be
     * a MainActivity, or the cast fails.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as MainActivity?)!!.setHeaders(false)
        // Inflation, binding and the home request run only while no view is cached, so a fragment
        // coming back from the back stack reuses its filled view and sends no second request.
        if (rootView == null) {
            rootView = if (AppPrefs.isLocaleEnglish(activity))
                inflater.inflate(R.layout.home_fragment, container, false)
            else
                inflater.inflate(R.layout.home_fragment_ar, container, false)
            // Order matters: onSuccess dereferences vPagerImages, tabDots and
            // consultedDoctorsAdapter with !!, so idMappings must bind them before homeScreen
            // sends the request.
            idMappings()
            setOnClickListeners()
            homeScreen()
        }
        return rootView
    }

    private fun idMappings() {
        lblTitle = rootView!!.findViewById(R.id.lblTitle)
        lblContent = rootView!!.findViewById(R.id.lblContent)
        lblUserName = rootView!!.findViewById(R.id.lblUserName)
        lblUserFileNo = rootView!!.findViewById(R.id.lblUserFileNo)
        if (AppPrefs.isLocaleEnglish(activity)) {
            // The prefix comes from the locale's string resource and is joined with a space to the
            // value stored in AppPrefs.
            lblUserName!!.text = requireActivity().resources.getString(R.string.welcome) + " " + AppPrefs.getUserName(requireActivity())
            lblUserFileNo!!.text = requireActivity().resources.getString(R.string.file_no) + " " + AppPrefs.getUserFileNumber(requireActivity())
        } else {
            lblUserName!!.text =
                requireActivity().resources.getString(R.string.welcome_ar) + " " + AppPrefs.getUserName(
                    requireActivity()
                )
            lblUserFileNo!!.text =
                requireActivity().resources.getString(R.string.file_no_ar) + " " + AppPrefs.getUserFileNumber(
                    requireActivity()
                )
        }
        btnViewDetails = rootView!!.findViewById(R.id.btnViewDetails)
        vPagerImages = rootView!!.findViewById(R.id.vPagerImages)
        tabDots = rootView!!.findViewById(R.id.tabDots)

        val params = vPagerImages!!.layoutParams
        // Sets the pager height from the device width, e.g. a width of 1080 gives 1080/2 - 50 =
        // 490, the same height CustomImagePagerAdapter gives its images.
        params.height = AppPrefs.get_device_width(requireActivity())/2 - 50

        // Lets neighbouring slides peek in at the sides
        vPagerImages!!.clipToPadding = false
        // These are raw pixels, not dp: 60 px of padding on each side and a 30 px gap between
        // pages.
        vPagerImages!!.setPadding(60, 0, 60, 0)
        vPagerImages!!.pageMargin = 30
        vPagerImages!!.overScrollMode = View.OVER_SCROLL_NEVER
        // A null transformer keeps the default sliding movement between pages.
        vPagerImages!!.setPageTransformer(false, null)
        // Keeps up to two pages on each side of the current one attached, so the neighbours
        // visible in the padding are already loaded.
        vPagerImages!!.offscreenPageLimit = 2

        consultedDoctorsRecyclerView = rootView!!.findViewById(R.id.consultedDoctorsRecyclerView)
        // A grid with one span lays the doctors out as a plain vertical list.
        val manager: RecyclerView.LayoutManager = GridLayoutManager(context, 1)
        consultedDoctorsRecyclerView!!.layoutManager = manager
        // With one span and includeEdge true, each row gets dpToPx(1) on its left, right and
        // bottom, and the first row also gets it on top.
        consultedDoctorsRecyclerView!!.addItemDecoration(
            GridSpacingItemDecoration(
                1,
                dpToPx(1),
                true
            )
        )
        consultedDoctorsRecyclerView!!.itemAnimator = DefaultItemAnimator()
        // The adapter holds consultedDoctors itself. onSuccess clears and refills that same
        // list before notifyDataSetChanged, so the list must never be reassigned.
        consultedDoctorsAdapter = ConsultedDoctorsAdapter(activity, consultedDoctors)
        consultedDoctorsRecyclerView!!.adapter = consultedDoctorsAdapter
        consultedDoctorsAdapter!!.setOnClickListener(object : ConsultedDoctorsAdapter.ClickListener {
            override fun OnItemClick(position: Int, v: View?) {
            }
        })
    }

    private fun setOnClickListeners() {
        btnViewDetails!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnViewDetails -> {
                // If the fragment is detached, activity is null and the tap does nothing.
                val myActivity = activity as MainActivity?
                myActivity?.openMyProfile()
            }
        }
    }

    private fun dpToPx(dp: Int): Int {
        // Converts dp to pixels with the screen density and rounds, e.g. 1 dp at density 2.0 gives
        // 2 px and at density 1.5 gives 1.5, which rounds to 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), requireActivity().resources.displayMetrics))
    }

    /**
     * Pages over a fixed array of Int image models loaded with Glide; each page is the view
     * inflated in instantiateItem.
     */
    class CustomImagePagerAdapter(private val mContext: Context,
        private val images: Array<Int>
    ) : PagerAdapter() {

        var mLayoutInflater: LayoutInflater

        init {
            mLayoutInflater =
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * Returns the inflated page view itself as the page key, which isViewFromObject checks by
         * identity and destroyItem removes.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = mLayoutInflater.inflate(R.layout.home_pager_layout, container, false)
            val imageView = itemView.findViewById<View>(R.id.img) as ImageView
            // Sizes the image from the device width, e.g. 1080 gives 1030 by 490.
            imageView.layoutParams.width =AppPrefs.get_device_width(mContext) - 50
             imageView.layoutParams.height = AppPrefs.get_device_width(mContext)/2 - 50

            Glide.with(mContext)
                .load(images[position])
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide go on to set the error placeholder on the
                        // target itself.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide go on to set the drawable on the ImageView
                        // itself.
                        return false
                    }
                })
                .into(imageView)
            container.addView(itemView)

            imageView.setOnClickListener {
            }
            return itemView
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        fun showGallery(position: Int) {
        }
    }

    private fun homeScreen() {
        showProgress()
        // Code 2 tags the reply so that onSuccess can tell it apart; the progress shown here is
        // hidden again in onSuccess or onError.
        RetrofitApiCall.hitApi(
            ApiClient.getApiInterFace().homeScreen(AppPrefs.getUserFileNumber(requireActivity())), this, 2
        )
    }

    /**
     * The pager adapter built in onSuccess keeps this same list object, so the list is cleared and
     * refilled rather than reassigned.
     */
    private var homeSlidesList: ArrayList<HomeSlidesItem> = ArrayList()
    private var consultedDoctors: ArrayList<ConsultedDoctors> = ArrayList()

    override fun onSuccess(response: String, requestCode: Int) {
        // Only code 2 is parsed, but hideProgress runs for any code.
        if (requestCode == 2) {
            // getPayload turns the raw reply string into a HomeScreenResponse; the null-safe calls
            // below also cope with a null result.
            val homeScreenResponse =
                RetrofitApiCall.getPayload(
                    HomeScreenResponse::class.java,
                    response
                )
            homeSlidesList.clear()
            if(homeScreenResponse?.getSlides() != null) {
                homeScreenResponse.getSlides()?.getDataField()?.let { homeSlidesList.addAll(it) }
                // A new adapter is created on each successful reply, and it shares homeSlidesList
                // instead of copying it.
                vPagerImages!!.adapter =
                    HomeSlidesPagerAdapter(requireActivity(),homeSlidesList)
                vPagerImages!!.currentItem = 0 //Set initial Page
                // With autoRefresh true, the dots are rebuilt whenever the adapter's data changes,
                // giving one dot per slide.
                tabDots!!.setupWithViewPager(vPagerImages, true)
            }

            consultedDoctors.clear()
            if(homeScreenResponse?.getDoctor() != null) {
                homeScreenResponse.getDoctor()?.getDataField()?.let { consultedDoctors.addAll(it) }

                consultedDoctorsAdapter!!.notifyDataSetChanged()
            }

            // An empty textinfo list leaves the title and text as they were.
            if(!homeScreenResponse?.getTextinfo()?.getDataField().isNullOrEmpty()){
                // Only the first textinfo entry is shown, using its English or its Arabic fields
                // depending on the locale.
                if(AppPrefs.isLocaleEnglish(activity)) {
                    lblTitle!!.text = homeScreenResponse.getTextinfo()?.getDataField()?.get(0)?.getTitle().toString()
                    lblContent!!.text = homeScreenResponse.getTextinfo()?.getDataField()?.get(0)?.getContent().toString()
                }
                else {
                    lblTitle!!.text = homeScreenResponse.getTextinfo()?.getDataField()?.get(0)?.getTitleAr().toString()
                        lblContent!!.text = homeScreenResponse.getTextinfo()?.getDataField()?.get(0)?.getContentAr().toString()
                }
            }


        }
        hideProgress()

    }

    /**
     * The reply text is shown to the user as a toast, and the progress started in homeScreen is
     * hidden.
     */
    override fun onError(response: String, requestCode: Int) {
        showToast(response)
        hideProgress()

    }


    /**
     * Pages over the home slides, loading each slide's image by name and routing taps to other
     * screens.
     */
    class HomeSlidesPagerAdapter(private val mContext: Context,
                                 list: ArrayList<HomeSlidesItem>

    ) : PagerAdapter() {

        var mLayoutInflater: LayoutInflater
        var mList = ArrayList<HomeSlidesItem>()

        init {
            mLayoutInflater =
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Replaces the default list with the caller's list object, so the adapter shows
            // whatever that list holds.
            mList = list
        }



        override fun getCount(): Int {
            return mList.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = mLayoutInflater.inflate(R.layout.home_pager_layout, container, false)
            val imageView = itemView.findViewById<View>(R.id.img) as ImageView

            // The image address is a fixed base address with the slide's getImage() value added to
            // its end.
            Glide.with(mContext)
                .load("https://images.example/panel/images/dashboard_banner/" + mList[position].getImage())
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
                .into(imageView)
            container.addView(itemView)

            // Routing by slide: an internal link to staff opens OurStaffFragment, an internal link
            // to services opens ServiceFragment or OurServicesFragment, any other internal link
            // does nothing, and every non-internal link opens InfoFragment.
            imageView.setOnClickListener {

          if(mList[position].getLinkType().toString() == "internal"){
                    if(mList[position].getRedirectLink().toString() == "staff"){
                        val fragment: Fragment = OurStaffFragment()
                        // The cast only works when the adapter was built with a MainActivity;
                        // onSuccess passes requireActivity().
                        val activity = mContext as MainActivity
                        // Replacing the container and adding to the back stack means Back returns
                        // to the home screen, which then reuses its cached view.
                        activity.supportFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, fragment).addToBackStack(null)
                            .commit()
                    }
                    else if(mList[position].getRedirectLink().toString() == "services"){

                        // A non-empty service id opens that service, passed under the ServiceId
                        // key; otherwise the full services list opens.
                        if(mList[position].getServiceId().toString() != "") {
                            val fragment: Fragment = ServiceFragment()
                            val bundle = Bundle()
                            bundle.putString(
                                "ServiceId",
                                mList[position].getServiceId()
                            )
                            fragment.arguments = bundle
                            val activity = mContext as MainActivity
                            activity.supportFragmentManager.beginTransaction()
                                .replace(R.id.fragment_container, fragment).addToBackStack(null)
                                .commit()
                        }
                        else{
                            val fragment: Fragment = OurServicesFragment()
                            val activity = mContext as MainActivity
                            activity.supportFragmentManager.beginTransaction()
                                .replace(R.id.fragment_container, fragment).addToBackStack(null)
                                .commit()
                        }

                    }
                }

                else{
                    // The redirect link is passed to InfoFragment under the Url key, together with
                    // a Title entry.
                    val fragment: Fragment = InfoFragment()
                    val bundle = Bundle()
                    // Both locale branches put the same Url and Title values.
                    if(AppPrefs.isLocaleEnglish(mContext)) {
                        bundle.putString("Url",mList[position].getRedirectLink().toString())
                        bundle.putString("Title", "")
                    }
                    else{
                        bundle.putString("Url",mList[position].getRedirectLink().toString())
                        bundle.putString("Title", "")
                    }
                    fragment.arguments = bundle
                    val activity = mContext as MainActivity
                    activity.supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, fragment).addToBackStack(null)
                        .commit()
                }
            }
            return itemView
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        fun showGallery(position: Int) {
        }
    }
    /**
     * Spreads spacing across the columns so that every gap between neighbours totals spacing; it
     * is an inner class, so it holds a reference to this fragment.
     */
    inner class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view) // item position
            // Position modulo spanCount gives the column, e.g. position 4 with three spans is
            // column 1.
            val column = position % spanCount // item column
            if (includeEdge) {
                // With the edges included, e.g. three spans and spacing 30, column 1 gets left 30
                // - 10 = 20 and right 2*30/3 = 20, while column 0 gets left 30 and right 10, so
                // each gap adds up to 30.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right =
                    (column + 1) * spacing / spanCount
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without the edges, e.g. three spans and spacing 30, the columns get left 0, 10,
                // 20 and right 20, 10, 0, so the outer sides touch the edges and each inner gap is
                // 30.
                outRect.left = column * spacing / spanCount
                outRect.right =
                    spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }


    }
}
