/*
 * Turns VAST XML text into a VideoSelector tree, using a namespace-aware pull parser. parse finds
 * the root VAST element, records its version and Error text, and hands each Ad to parseAd. parseAd
 * sends InLine content into an AdGroup and Wrapper content into an AdPlacement, and both pass
 * Creatives to parseCreatives. parseCreatives builds one AdSet per Creative and descends into
 * parseLinear and parseCompanionAds. All helpers share one parser cursor: each is entered on its
 * element's start tag and returns with the cursor on that element's end tag, so the calling loop
 * can resume from there. The media type filter and the result belong to the instance.
 */
package com.dorvero.android.ads.common.vast;

import com.dorvero.android.ads.common.response.AdGroup;
import com.dorvero.android.ads.common.response.AdPlacement;
import com.dorvero.android.ads.common.response.AdResponse;
import com.dorvero.android.ads.common.response.AdSet;
import com.dorvero.android.ads.common.response.AdSource;
import com.dorvero.android.ads.common.response.ClickTracking;
import com.dorvero.android.ads.common.response.Creative;
import com.dorvero.android.ads.common.response.Linear;
import com.dorvero.android.ads.common.response.MediaFile;
import com.dorvero.android.ads.common.response.Tracking;
import com.dorvero.android.ads.common.response.VideoSelector;
import com.dorvero.android.ads.util.VastXMLKeys;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses VAST xml into a VideoSelector object.
 */
public class VastParser {

	/**
	 * Replaced with a fresh VideoSelector at the start of every parse call, so an instance holds
	 * only the result of its latest parse.
	 */
	private VideoSelector vastDocument;
	/**
	 * Stays null when the no-argument constructor is used, and a null value turns media type
	 * filtering off in parseMediaFiles.
	 */
	private String mediaTypeFilter;
	/**
	 * Passed to getAttributeValue so attributes are looked up by name, without a namespace.
	 */
	private static final String NO_NAMESPACE = null;

	/**
	 * Parses a VAST xml string into a VideoSelector object. An empty
	 * VideoSelector is returned if no parser could be created.
	 * 
	 * @param vastXML
	 */
	public VideoSelector parse(String vastXML) throws Exception {
		// create the parser
		XmlPullParser parser = createParser(vastXML);
		// Created before the null check, so even with no parser the caller gets a non-null
		// VideoSelector, but its responses list is then null.
		vastDocument = new VideoSelector();

		if (parser != null) {
			// move to the VAST tag
			parser.nextTag();
			// When the root element is not the VAST tag, nothing more is read and responses stays
			// null rather than becoming an empty list.
			if (VastXMLKeys.VAST_TAG.equalsIgnoreCase(parser.getName())) {
				vastDocument.tag = parser.getAttributeValue(null,
						VastXMLKeys.VERSION_ATTRIB);

				vastDocument.responses = new ArrayList<AdResponse>();

				// Walks every event until the closing VAST tag and looks only at start tags.
				// readText and parseAd leave the cursor on an end tag, so the loop resumes from
				// there.
				while (parser.next() != XmlPullParser.END_TAG
						|| !VastXMLKeys.VAST_TAG.equalsIgnoreCase(parser
								.getName())) {
					if (parser.getEventType() == XmlPullParser.START_TAG) {
						String name = parser.getName();
						if (VastXMLKeys.ERROR.equalsIgnoreCase(name 
								)
								&& parser.getEventType() == XmlPullParser.START_TAG) {
							// The Error element's text is stored in vastVersion, while the version
							// attribute went into tag above. A second Error element overwrites the
							// first.
							vastDocument.vastVersion = readText(parser); // vast
																			// error
																			// tag
																			// key
																			// in
																			// vast
																			// response
						} else if (VastXMLKeys.AD_TAG
								.equalsIgnoreCase(name)
								&& parser.getEventType() == XmlPullParser.START_TAG) {
							AdResponse ad = new AdResponse();
							// The id attribute is read first, and parseAd overwrites it if the Ad
							// holds a child element named id.
							ad.id = parser.getAttributeValue(null,
									"id");
							parseAd(parser, ad);
							vastDocument.responses.add(ad);
						}
					}
				}
			}
		}
		return vastDocument;
	}

	private void parseAd(XmlPullParser parser, AdResponse ad)
			throws IOException, XmlPullParserException {
		// Runs until the Ad end tag. name is read before the event type check, so on text events
		// it is null, and no equalsIgnoreCase call matches null.
		while (parser.next() != XmlPullParser.END_TAG
				|| !VastXMLKeys.AD_TAG.equalsIgnoreCase(parser.getName())) {
			String name = parser.getName();
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (VastXMLKeys.ERROR.equalsIgnoreCase(name)
						&& parser.getEventType() == XmlPullParser.START_TAG) { // read
																				// the
																				// error
																				// tag
					ad.description = readText(parser);
				} else if ((parser.getEventType() == XmlPullParser.START_TAG && "id"
						.equalsIgnoreCase(name))) {
					ad.id = readText(parser);
				} else if (VastXMLKeys.INLINE.equalsIgnoreCase(name)) {
					// Both lists are created up front, so an InLine with no Impression or
					// Creatives still yields empty lists rather than nulls.
					AdGroup adGroup = new AdGroup();
					adGroup.adSets = new ArrayList<AdSet>();
					adGroup.tags = new ArrayList<String>();

					// Start to parse for impression urls
					while (parser.next() != XmlPullParser.END_TAG
							|| !VastXMLKeys.INLINE
									.equalsIgnoreCase(parser.getName())) {
						String name1 = parser.getName();

						if (parser.getEventType() == XmlPullParser.START_TAG) {
							if (parser.getEventType() == XmlPullParser.START_TAG
									&& "AdSystem"
											.equalsIgnoreCase(name1)) {
								adGroup.name = readText(parser);
							} else if (VastXMLKeys.ERROR
									.equalsIgnoreCase(name1)
									&& parser.getEventType() == XmlPullParser.START_TAG) {
								adGroup.type = readText(parser);
							} else if (parser.getEventType() == XmlPullParser.START_TAG
									&& VastXMLKeys.Impression_STRING_ELE
											.equalsIgnoreCase(name1)) {
								// Impression texts are appended in document order. readText leaves
								// the cursor on the Impression end tag, so the Creatives check
								// below cannot match on the same pass.
								adGroup.tags.add(readText(parser));
							}
						}
						// End parse for impression urls

						if (parser.getEventType() == XmlPullParser.START_TAG
								&& VastXMLKeys.CREATIVE_ELE_LIST
										.equalsIgnoreCase(name1)) {
							// parseCreatives returns on the Creatives end tag, and the next round
							// of this loop moves past it.
							parseCreatives(parser, adGroup.adSets);
						}
					}
					ad.adGroup = adGroup;
				} else if (VastXMLKeys.WRAPPER.equalsIgnoreCase(name)) {
					// A later Wrapper replaces any earlier one, so an Ad with two Wrapper children
					// keeps only the last.
					ad.adPlacement = parseWrapper(parser);
				}
			}
		}
	}

	private void parseCreatives(XmlPullParser parser, List<AdSet> adSets)
			throws XmlPullParserException, IOException {
		// Unlike the other loops, this one tests the current event before advancing, because it is
		// entered with the cursor already on the Creatives start tag. The parser.next() at the
		// bottom moves one event per round.
		while (!VastXMLKeys.CREATIVE_ELE_LIST
				.equalsIgnoreCase(parser.getName())
				|| parser.getEventType() != XmlPullParser.END_TAG) {
			if (VastXMLKeys.CREATIVE_ELEMENT.equalsIgnoreCase(parser.getName())
					&& parser.getEventType() == XmlPullParser.START_TAG) {
				// One AdSet is added for each Creative element, even when it has none of the
				// children recognised below.
				AdSet adset = new AdSet();
				adset.creatives = new ArrayList<Creative>();
				while (parser.next() != XmlPullParser.END_TAG
						|| !VastXMLKeys.CREATIVE_ELEMENT
								.equalsIgnoreCase(parser.getName())) {
					String name = parser.getName();

					if (parser.getEventType() == XmlPullParser.START_TAG) {
						if (parser.getEventType() == XmlPullParser.START_TAG) {
							// id and sequence are read here from child elements, not from
							// attributes of the Creative tag.
							if ("id"
									.equalsIgnoreCase(name)) {
								adset.adType = readText(parser);
							} else if ("sequence"
									.equalsIgnoreCase(name)) {
								adset.name = readText(parser);
							}
						}

						// name still holds the tag seen at the start of this round, so after
						// readText above this check fails, and it fires only on Linear or
						// CompanionAds start tags.
						if ("Linear".equalsIgnoreCase(name)) {
							adset.settings = parseLinear(parser);
						} else if ("CompanionAds"
								.equalsIgnoreCase(name)) {
							parseCompanionAds(parser, adset.creatives);
						}
					}
				}
				adSets.add(adset);
			}
			// keep moving along to consume the parser and be done with it
			parser.next();
		}
	}

	/**
	 * Each MediaFile is added first and removed again if its type fails the filter. Only files
	 * whose type contains mediaTypeFilter, or that carry no type, remain; with no filter every
	 * file is kept.
	 */
	private void parseMediaFiles(XmlPullParser parser, Linear linear)
			throws XmlPullParserException, IOException {
		// Only MediaFile start tags are acted on; any other event under MediaFiles is passed over
		// one at a time.
		while (parser.next() != XmlPullParser.END_TAG
				|| !"MediaFiles".equalsIgnoreCase(parser.getName())) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG
						&& "MediaFile"
								.equalsIgnoreCase(parser.getName())) {
					MediaFile mediaFile = new MediaFile();
					// The file is added before its attributes are known, so the filter below can
					// remove it by identity.
					linear.mediaFiles.add(mediaFile);
					// read the MediaFile attributes and url
					while (true) {
						String name = parser.getName();

						if (parser.getEventType() == XmlPullParser.START_TAG
								&& "MediaFile"
										.equalsIgnoreCase(name)) {
							mediaFile.width = parser.getAttributeValue(
									NO_NAMESPACE,
									"width");
							mediaFile.height = parser.getAttributeValue(
									NO_NAMESPACE,
									"height");
							mediaFile.type = parser.getAttributeValue(
									NO_NAMESPACE,
									"type");
							mediaFile.delivery = parser.getAttributeValue(
									NO_NAMESPACE,
									"delivery");
							mediaFile.bitrate = parser.getAttributeValue(
									NO_NAMESPACE,
									"bitrate");
							mediaFile.scalable = parser.getAttributeValue(
									NO_NAMESPACE,
									"scalable");
							mediaFile.maintainAspectRatio = parser
									.getAttributeValue(
											NO_NAMESPACE,
											"maintainAspectRatio");
						}
						// Example: with the filter mp4, the type video/mp4 is kept and video/webm
						// is removed. contains is case-sensitive, so Video/MP4 is also removed.
						// Parsing carries on either way, so the URL is still read into a dropped
						// object.
						if (mediaFile.type != null && mediaTypeFilter != null) {
							// Files whose type does not contain mediaTypeFilter are dropped.
							if (!mediaFile.type.contains(mediaTypeFilter))
								linear.mediaFiles.remove(mediaFile);
						}
						if (parser.getEventType() == XmlPullParser.START_TAG
								&& "MediaFile"
										.equalsIgnoreCase(parser.getName())) {
							// readText leaves the cursor on the MediaFile end tag, so the break
							// check below normally ends the loop on the same pass. parser.next()
							// is reached only for other events.
							mediaFile.url = readText(parser);
						}
						if (parser.getEventType() == XmlPullParser.END_TAG
								&& "MediaFile"
										.equalsIgnoreCase(parser.getName())) {
							break;
						}
						parser.next();
					}
				}
			}
		}
	}

	public VastParser() {
		super();
	}

	/**
	 * Creates a parser that keeps only media files whose type contains the
	 * given media type.
	 * 
	 * @param aMediaType
	 */
	public VastParser(String aMediaType) {
		super();
		this.mediaTypeFilter = aMediaType;
	}

	private AdPlacement parseWrapper(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		// Builds the same shape as the InLine branch of parseAd. The element keyed by
		// VAST_AD_TAG_URI_STRING_ELE goes into name and the Error text goes into type.
		AdPlacement wrapper = new AdPlacement();
		wrapper.adSets = new ArrayList<AdSet>();
		wrapper.tags = new ArrayList<String>();

		// Start to parse for impression urls
		while (parser.next() != XmlPullParser.END_TAG
				|| !VastXMLKeys.WRAPPER.equalsIgnoreCase(parser.getName())) {
			String name1 = parser.getName();

			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG
						&& VastXMLKeys.VAST_AD_TAG_URI_STRING_ELE
								.equalsIgnoreCase(name1)) {
					wrapper.name = readText(parser);
				} else if (VastXMLKeys.ERROR.equalsIgnoreCase(name1)) {
					wrapper.type = readText(parser);
				} else if (parser.getEventType() == XmlPullParser.START_TAG
						&& VastXMLKeys.Impression_STRING_ELE
								.equalsIgnoreCase(name1)) {
					wrapper.tags.add(readText(parser));
				}
			}
			// End parse for impression urls

			if (parser.getEventType() == XmlPullParser.START_TAG
					&& VastXMLKeys.CREATIVE_ELE_LIST.equalsIgnoreCase(name1)) {
				parseCreatives(parser, wrapper.adSets);
			}
		}
		return wrapper;
	}

	private static void parseCompanionTrackingEvents(XmlPullParser parser,
			Creative comp) throws XmlPullParserException, IOException {
		while (true) {
			// next() runs before the test, so the TrackingEvents start tag the method is entered
			// on is stepped over. The loop stops on the matching end tag, which stays current for
			// the caller.
			if (parser.next() == XmlPullParser.END_TAG
					&& "TrackingEvents"
							.equalsIgnoreCase(parser.getName())) {
				break;
			}
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& "Tracking"
							.equalsIgnoreCase(parser.getName())) {
				Tracking t = new Tracking();
				// The event attribute is read before readText, because readText moves the cursor
				// off the start tag that carries the attributes.
				t.event = parser.getAttributeValue(NO_NAMESPACE,
						"event");
				t.url = readText(parser);

				comp.events.add(t);
			}
		}
	}

	private Linear parseLinear(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		Linear linear = new Linear();
		linear.trackingEvents = new ArrayList<Tracking>();
		linear.mediaFiles = new ArrayList<MediaFile>();

		// Each helper called below stops on its own end tag, so the next() at the top of the loop
		// never skips a sibling inside Linear.
		while (true) {
			if (parser.next() == XmlPullParser.END_TAG
					&& "Linear".equalsIgnoreCase(parser.getName())) {
				break;
			}

			if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG
						&& "Duration".equalsIgnoreCase(name)) {
					// Duration is kept as raw text; no time format is parsed here.
					linear.duration = readText(parser);
				} else if ("MediaFiles".equalsIgnoreCase(name)) {
					parseMediaFiles(parser, linear);
				} else if ("TrackingEvents".equalsIgnoreCase(name)) {
					parseLinearTrackingEvents(parser, linear);
				} else if ("VideoClicks"
						.equalsIgnoreCase(name)) {
					parseVideoClicks(parser, linear);
				}
			}
		}
		return linear;
	}

	private static XmlPullParser createParser(String vastXML) {
		XmlPullParser parser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// Namespace awareness is on, so getName returns local names without prefixes, which
			// the name comparisons in this class rely on.
			factory.setNamespaceAware(true);

			parser = factory.newPullParser();

			parser.setInput(new StringReader(vastXML));
		} catch (XmlPullParserException e) {
			// Exceptions are printed, not rethrown. The method returns whatever parser exists at
			// that point, which is null if creating the parser itself failed.
			e.printStackTrace();
		}
		return parser;
	}

	private static void parseLinearTrackingEvents(XmlPullParser parser,
			Linear linear) throws XmlPullParserException, IOException {
		while (true) {
			// Same walk as parseCompanionTrackingEvents, but it fills the Linear's list. A
			// Tracking element without an event attribute is still added, with a null event.
			if (parser.next() == XmlPullParser.END_TAG
					&& "TrackingEvents"
							.equalsIgnoreCase(parser.getName())) {
				break;
			}
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& "Tracking"
							.equalsIgnoreCase(parser.getName())) {
				Tracking t = new Tracking();
				t.event = parser.getAttributeValue(NO_NAMESPACE,
						"event");
				t.url = readText(parser);

				linear.trackingEvents.add(t);
			}
		}
	}

	private static void parseCompanionAds(XmlPullParser parser,
			List<Creative> creatives) throws IOException,
			XmlPullParserException {
		// the required attribute is read but not used
		parser.getAttributeValue(NO_NAMESPACE,
				"required");
		// Each Companion start tag yields one Creative, which is added to the list before its
		// fields are filled.
		while (true) {
			if (parser.next() == XmlPullParser.END_TAG
					&& "CompanionAds"
							.equalsIgnoreCase(parser.getName())) {
				break;
			}

			if (parser.getEventType() == XmlPullParser.START_TAG
					&& "Companion".equalsIgnoreCase(parser
							.getName())
					&& parser.getEventType() == XmlPullParser.START_TAG) {
				Creative comp = new Creative();
				comp.trackers = new ArrayList<ClickTracking>();

				creatives.add(comp);
				comp.events = new ArrayList<Tracking>();

				if (parser.getEventType() == XmlPullParser.START_TAG
						&& "Companion"
								.equalsIgnoreCase(parser.getName())) {
					// The height attribute is stored in url, width in bitrate and id in codec.
					comp.url = parser.getAttributeValue(NO_NAMESPACE,
							"height");
					comp.bitrate = parser.getAttributeValue(NO_NAMESPACE,
							"width");
					comp.codec = parser.getAttributeValue(NO_NAMESPACE, "id");
				}

				// nextTag moves to the Companion's first child tag, and that child's name chooses
				// one of the branches below.
				parser.nextTag();
				String name = parser.getName();

				if ("HTMLResource"
						.equalsIgnoreCase(name)) {

					if (parser.getEventType() == XmlPullParser.START_TAG
							&& "HTMLResource"
									.equalsIgnoreCase(parser.getName())) {
						comp.mediaId = readText(parser);
					}

				} else if ("StaticResource"
						.equalsIgnoreCase(name)) {

					if (parser.getEventType() == XmlPullParser.START_TAG
							&& "StaticResource"
									.equalsIgnoreCase(parser.getName())) {
						comp.type = readText(parser);
					}

					// The click-through is read here only when the very next event after the
					// StaticResource end tag is a CompanionClickThrough start tag.
					if (parser.next() == XmlPullParser.START_TAG
							&& parser
									.getName()
									.equalsIgnoreCase(
											"CompanionClickThrough")) {
						comp.format = readText(parser);
					}
				} else if ("TrackingEvents".equalsIgnoreCase(name)) {
					parseCompanionTrackingEvents(parser, comp);
				} else if ("CompanionClickThrough".equalsIgnoreCase(name)) {
					comp.format = readText(parser);
				} else if ("CompanionClickTracking".equalsIgnoreCase(name)) {
					comp.trackers.add(new ClickTracking(readText(parser)));
				} else if (parser.getEventType() == XmlPullParser.START_TAG) {
					// any other first child is passed over up to its end tag
					skipElement(parser);
				}
				// Collects click tracking URLs, a click-through and tracking events in any order.
				// The first other tag ends the loop and stays current for the TrackingEvents check.
				while (true) {
					if (parser.nextTag() == XmlPullParser.START_TAG
							&& parser
									.getName()
									.equalsIgnoreCase(
											"CompanionClickTracking")) {
						comp.trackers.add(new ClickTracking(
								readText(parser))); // readtext matches with
														// clicktracking tag
					} else if (parser
							.getName()
							.equalsIgnoreCase(
									"CompanionClickThrough")) {
						comp.format = readText(parser);
					} else if (parser.getEventType() == XmlPullParser.START_TAG
							&& "TrackingEvents".equalsIgnoreCase(parser.getName())) {
						parseCompanionTrackingEvents(parser, comp);
					} else {
						break;
					}
				}

				if ("TrackingEvents".equalsIgnoreCase(parser
						.getName())) {
					parseCompanionTrackingEvents(parser, comp);
				}
			}
		}
	}

	private static String readText(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// nextText needs the cursor on a start tag and returns the element's text, or an empty
		// string for an empty element. The check then moves on only when the parser is not already
		// on an end tag, so callers can count on the closing tag being current.
		String result = parser.nextText();
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}

	private static void skipElement(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Depth starts at 1 because the cursor is on the element's start tag. For <a><b/></a>
		// entered at a, depth goes to 2, then 1, then 0, and the loop stops on the end tag of a.
		int depth = 1;
		while (depth != 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}

	private static void parseVideoClicks(XmlPullParser parser, Linear linear)
			throws XmlPullParserException, IOException {
		AdSource videoclick = new AdSource();
		videoclick.cacheEntries = new ArrayList<ClickTracking>();
		// The AdSource is attached before reading, so a VideoClicks element with no children still
		// leaves an empty entry list instead of null.
		linear.videoClicks = videoclick;
		while (true) {
			if (parser.next() == XmlPullParser.END_TAG
					&& "VideoClicks"
							.equalsIgnoreCase(parser.getName())) {
				break;
			}

			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser
							.getName()
							.equalsIgnoreCase("ClickThrough")) {
				// A later ClickThrough overwrites an earlier one, while each ClickTracking is
				// appended to the list.
				videoclick.name = readText(parser);
			} else {
				if (parser.getEventType() == XmlPullParser.START_TAG
						&& parser
								.getName()
								.equalsIgnoreCase(
										"ClickTracking")) {
					videoclick.cacheEntries.add(new ClickTracking(
							readText(parser)));
				}
			}

		}
	}
}
