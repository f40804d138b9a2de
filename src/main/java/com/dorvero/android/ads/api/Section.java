/*
 * Defines a fixed catalogue of ad content categories, each carrying a code string in the IAB
 * content taxonomy form. SectionCategory holds the 25 top-level codes ("IAB1" to "IAB26"). A
 * nested enum with the same name as each top-level constant holds its subcategories ("IABn-m").
 * Every subcategory enum implements IabCategory, so callers can pass any subcategory as one type
 * and read its code through getIabCode. The top-level and subcategory enums are tied together only
 * by matching names and the shared "IABn" prefix of their codes, since no field links them.
 */
package com.dorvero.android.ads.api;

/**
 * The class has no state or behaviour of its own and only serves as a namespace. Inside it, a
 * simple name such as ARTS_ENTERTAINMENT resolves to the nested enum type, so the top-level
 * constant must be written as SectionCategory.ARTS_ENTERTAINMENT.
 */
public class Section {

    /**
     * Common type for all 25 subcategory enums, letting one method accept a value from any of
     * them. SectionCategory has a getIabCode method of the same shape but does not implement this
     * interface, so it cannot be passed where an IabCategory is expected.
     */
    public interface IabCategory {
        /**
         * Interface methods are implicitly public and abstract, so each implementing enum must
         * supply this getter, and each does so by returning its constructor argument.
         */
        public String getIabCode();
    }

    /**
     * The top-level list, declared in ascending code order. The code is not ordinal plus one:
     * NON_STANDARD_CONTENT has ordinal 23 but code "IAB25", so codes must be read through
     * getIabCode rather than derived from position.
     */
    public enum SectionCategory {
        ARTS_ENTERTAINMENT("IAB1"),
        AUTOMOTIVE("IAB2"),
        BUSINESS("IAB3"),
        CAREERS("IAB4"),
        EDUCATION("IAB5"),
        FAMILY_PARENTING("IAB6"),
        HEALTH_FITNESS("IAB7"),
        FOOD_DRINK("IAB8"),
        HOBBIES_INTERESTS("IAB9"),
        HOME_GARDEN("IAB10"),
        LAW_GOVT_POLITICS("IAB11"),
        NEWS("IAB12"),
        PERSONAL_FINANCE("IAB13"),
        SOCIETY("IAB14"),
        SCIENCE("IAB15"),
        PETS("IAB16"),
        SPORTS("IAB17"),
        STYLE_FASHION("IAB18"),
        TECHNOLOGY_COMPUTING("IAB19"),
        TRAVEL("IAB20"),
        REAL_ESTATE("IAB21"),
        SHOPPING("IAB22"),
        RELIGION_SPIRITUALITY("IAB23"),
        NON_STANDARD_CONTENT("IAB25"),
        ILLEGAL_CONTENT("IAB26");

        /**
         * Written only by the constructor, so each constant's code is fixed once the enum class is
         * initialised even though the field is not declared final.
         */
        private String iabCode;

        /**
         * Enum constructors are implicitly private and run once per constant during class
         * initialisation, in declaration order.
         */
        SectionCategory(String iabCode) {
            this.iabCode = iabCode;
        }

        /**
         * Declared final, so a constant-specific class body could not change the returned code.
         * The value is the exact string passed at declaration, and two codes should be compared
         * with equals, not ==.
         */
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * Arts and Entertainment Variables
     */

    public enum ARTS_ENTERTAINMENT implements IabCategory {
        /**
         * Seven constants, with codes running from "IAB1-1" to "IAB1-7" in declaration order. The
         * prefix before the hyphen, "IAB1", is the code of SectionCategory.ARTS_ENTERTAINMENT, and
         * that shared prefix is the only link between the two levels.
         */
        BOOKS_LITERATURE("IAB1-1"), CELEBRITY_FAN_GOSSIP("IAB1-2"), FINE_ART("IAB1-3"), HUMOR("IAB1-4"), MOVIES("IAB1-5"), MUSIC("IAB1-6"), TELEVISION("IAB1-7");

        private String iabCode;

        /**
         * Same pattern as every subcategory enum: the single String argument is stored and later
         * returned by getIabCode unchanged.
         */
        private ARTS_ENTERTAINMENT(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * Automotive Variables
     */

    public enum AUTOMOTIVE implements IabCategory {
        /**
         * Twenty-three constants from "IAB2-1" to "IAB2-23". Constant names are used as they
         * stand, and a name that differs from the intended text still maps only to its listed
         * code, for example MORORCYCLES to "IAB2-15".
         */
        AUTO_PARTS("IAB2-1"), AUTO_REPAIR("IAB2-2"), BUYING_SELLING_CARS("IAB2-3"), CAR_CULTURE("IAB2-4"), CERTIFIED_PRE_OWNED("IAB2-5"), CONVERTIBLE(
                "IAB2-6"), COUPE("IAB2-7"), CROSSOVER("IAB2-8"), DIESEL("IAB2-9"), ELECTRIC_VEHICLE("IAB2-10"), HATCHBACK("IAB2-11"), HYBRID("IAB2-12"), LUXURY(
                "IAB2-13"), MINIVAN("IAB2-14"), MORORCYCLES("IAB2-15"), OFF_ROAD_VEHICLES("IAB2-16"), PERFORMANCE_VEHICLES("IAB2-17"), PICKUP("IAB2-18"), ROAD_SIDE_ASSISTANCE(
                "IAB2-19"), SEDAN("IAB2-20"), TRUCKS_ACCESSORIES("IAB2-21"), VINTAGE_CARS("IAB2-22"), WAGON("IAB2-23");

        private String iabCode;

        private AUTOMOTIVE(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * Business Variables
     */
    public enum BUSINESS implements IabCategory {
        /**
         * Twelve constants from "IAB3-1" to "IAB3-12", all sharing the "IAB3" prefix of
         * SectionCategory.BUSINESS.
         */
        ADVERTISING("IAB3-1"), AGRICULTURE("IAB3-2"), BIOTECH_BIOMEDICAL("IAB3-3"), BUSINESS_SOFTWARE("IAB3-4"), CONSTRUCTION("IAB3-5"), FORESTRY("IAB3-6"), GOVERNMENT(
                "IAB3-7"), GREEN_SOLUTIONS("IAB3-8"), HUMAN_RESOURCES("IAB3-9"), LOGISTICS("IAB3-10"), MARKETING("IAB3-11"), METALS("IAB3-12");

        private String iabCode;

        private BUSINESS(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * Careers Variables
     */
    public enum CAREERS implements IabCategory {
        /**
         * Eleven constants from "IAB4-1" to "IAB4-11". Renaming a constant would change its name()
         * and valueOf lookups but not its code string.
         */
        CAREER_PLANNING("IAB4-1"), COLLEGE("IAB4-2"), FINANCIAL_AID("IAB4-3"), JOB_FAIRS("IAB4-4"), JOB_SEARCH("IAB4-5"), RESUME_WRITING_ADVICE("IAB4-6"), NURSING(
                "IAB4-7"), SCHOLARSHIPS("IAB4-8"), TELECOMMUTING("IAB4-9"), US_MILITARY("IAB4-10"), CAREER_ADVICE("IAB4-11");

        private String iabCode;

        private CAREERS(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * Education Variables
     */

    public enum EDUCATION implements IabCategory {
        /**
         * Fifteen constants from "IAB5-1" to "IAB5-15". Names such as EDUCATION_7_12 start with a
         * letter because Java identifiers cannot begin with a digit.
         */
        EDUCATION_7_12("IAB5-1"), ADULT_EDUCATION("IAB5-2"), ART_HISTORY("IAB5-3"), COLLEDGE_ADMINISTRATION("IAB5-4"), COLLEGE_LIFE("IAB5-5"), DISTANCE_LEARNING(
                "IAB5-6"), ENGLISH_AS_A_2ND_LANGUAGE("IAB5-7"), LANGUAGE_LEARNING("IAB5-8"), GRADUATE_SCHOOL("IAB5-9"), HOMESCHOOLING("IAB5-10"), HOMEWORK_STUDY_TIPS(
                "IAB5-11"), K6_EDUCATORS("IAB5-12"), PRIVATE_SCHOOL("IAB5-13"), SPECIAL_EDUCATION("IAB5-14"), STUDYING_BUSINESS("IAB5-15");

        private String iabCode;

        private EDUCATION(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * FAMILY_PARENTING Variables
     */

    public enum FAMILY_PARENTING implements IabCategory {
        /**
         * Nine constants from "IAB6-1" to "IAB6-9".
         */
        ADOPTION("IAB6-1"), BABIES_TODDLERS("IAB6-2"), DAYCARE_PRE_SCHOOL("IAB6-3"), FAMILY_INTERNET("IAB6-4"), PARENTING_K6_KIDS("IAB6-5"), PARENTING_TEENS(
                "IAB6-6"), PREGNANCY("IAB6-7"), SPECIAL_NEEDS_KIDS("IAB6-8"), ELDERCARE("IAB6-9");

        private String iabCode;

        private FAMILY_PARENTING(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * HEALTH_FITNESS Variables
     */

    public enum HEALTH_FITNESS implements IabCategory {
        /**
         * The largest list here, with forty-five constants from "IAB7-1" to "IAB7-45". Reordering
         * them would change ordinal() and compareTo results but leave each code unchanged.
         */
        EXERCISE("IAB7-1"), ADD("IAB7-2"), AIDS_HIV("IAB7-3"), ALLERGIES("IAB7-4"), ALTERNATIVE_MEDICINE("IAB7-5"), ARTHRITIS("IAB7-6"), ASTHMA("IAB7-7"), AUTISM_PDD(
                "IAB7-8"), BIPOLAR_DISORDER("IAB7-9"), BRAIN_TUMOR("IAB7-10"), CANCER("IAB7-11"), CHOLESTEROL("IAB7-12"), CHRONIC_FATIGUE_SYNDROME("IAB7-13"), CHRONIC_PAIN(
                "IAB7-14"), COLD_FLU("IAB7-15"), DEAFNESS("IAB7-16"), DENTAL_CARE("IAB7-17"), DEPRESSION("IAB7-18"), DERMATOLOGY("IAB7-19"), DIABETES("IAB7-20"), EPILEPSY(
                "IAB7-21"), GERD_ACID_REFLUX("IAB7-22"), HEADACHES_MIGRAINES("IAB7-23"), HEART_DISEASE("IAB7-24"), HERBS_FOR_HEALTH("IAB7-25"), HOLISTIC_HEALING(
                "IAB7-26"), IBS_CROHNS_DISEASE("IAB7-27"), INCEST_ABUSE_SUPPORT("IAB7-28"), INCONTINENCE("IAB7-29"), INFERTILITY("IAB7-30"), MENS_HEALTH("IAB7-31"), NUTRITION(
                "IAB7-32"), ORTHOPEDICS("IAB7-33"), PANIC_ANXIETY_DISORDERS("IAB7-34"), PEDIATRICS("IAB7-35"), PHYSICAL_THERAPY("IAB7-36"), PSYCHOLOGY_PSYCHIATRY(
                "IAB7-37"), SENOR_HEALTH("IAB7-38"), SEXUALITY("IAB7-39"), SLEEP_DISORDERS("IAB7-40"), SMOKING_CESSATION("IAB7-41"), SUBSTANCE_ABUSE("IAB7-42"), THYROID_DISEASE(
                "IAB7-43"), WEIGHT_LOSS("IAB7-44"), WOMENS_HEALTH("IAB7-45");

        private String iabCode;

        /**
         * Stores the code string. Values() returns the constants in this declaration order, which
         * here is also ascending suffix order.
         */
        private HEALTH_FITNESS(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * FOOD_DRINK Variables
     */

    public enum FOOD_DRINK implements IabCategory {
        /**
         * Eighteen constants from "IAB8-1" to "IAB8-18". FOOD_DRINK comes after HEALTH_FITNESS,
         * matching the order of the two constants in SectionCategory.
         */
        AMERICAN_CUISINE("IAB8-1"), BARBECUES_GRILLING("IAB8-2"), CAJUN_CREOLE("IAB8-3"), CHINESE_CUISINE("IAB8-4"), COCKTAILS_BEER("IAB8-5"), COFFEE_TEA(
                "IAB8-6"), CUISINE_SPECIFIC("IAB8-7"), DESSERTS_BAKING("IAB8-8"), DINING_OUT("IAB8-9"), FOOD_ALLERGIES("IAB8-10"), FRENCH_CUISINE("IAB8-11"), HEALTH_LOWFAT_COOKING(
                "IAB8-12"), ITALIAN_CUISINE("IAB8-13"), JAPANESE_CUISINE("IAB8-14"), MEXICAN_CUISINE("IAB8-15"), VEGAN("IAB8-16"), VEGETARIAN("IAB8-17"), WINE("IAB8-18");

        private String iabCode;

        private FOOD_DRINK(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * HOBBIES_INTERESTS Variables
     */

    public enum HOBBIES_INTERESTS implements IabCategory {
        /**
         * Thirty-one constants from "IAB9-1" to "IAB9-31", all carrying the "IAB9" prefix of
         * SectionCategory.HOBBIES_INTERESTS.
         */
        ART_TECHNOLOGY("IAB9-1"), ARTS_CRAFTS("IAB9-2"), BEADWORK("IAB9-3"), BIRDWATCHING("IAB9-4"), BOARD_GAMES_PUZZLES("IAB9-5"), CANDLE_SOAP_MAKING("IAB9-6"), CARD_GAMES(
                "IAB9-7"), CHESS("IAB9-8"), CIGARS("IAB9-9"), COLLECTING("IAB9-10"), COMIC_BOOKS("IAB9-11"), DRAWING_SKETCHING("IAB9-12"), FREELANCE_WRITING("IAB9-13"), GENEALOGY(
                "IAB9-14"), GETTING_PUBLISHED("IAB9-15"), GUITAR("IAB9-16"), HOME_RECORDING("IAB9-17"), INVESTORS_PATENTS("IAB9-18"), JEWELRY_MAKING("IAB9-19"), MAGIC_ILLUSION(
                "IAB9-20"), NEEDLEWORK("IAB9-21"), PAINTING("IAB9-22"), PHOTOGRAPHY("IAB9-23"), RADIO("IAB9-24"), ROLEPLAYING_GAMES("IAB9-25"), SCI_FI_FANTASY("IAB9-26"), SCRAPBOOKING(
                "IAB9-27"), SCREENWRITING("IAB9-28"), STAMPS_COINS("IAB9-29"), VIDEO_COMPUTER_GAMES("IAB9-30"), WOODWORKING("IAB9-31");

        private String iabCode;

        private HOBBIES_INTERESTS(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * HOME_GARDEN Variables
     */

    public enum HOME_GARDEN implements IabCategory {
        /**
         * Nine constants from "IAB10-1" to "IAB10-9". Because the parent number has two digits, a
         * prefix test should include the hyphen: "IAB10-1".startsWith("IAB1") is true, while
         * startsWith("IAB1-") is false.
         */
        APPLIANCES("IAB10-1"), ENTERTAINING("IAB10-2"), ENVIRONMENTAL_SAFETY("IAB10-3"), GARDENING("IAB10-4"), HOME_REPAIR("IAB10-5"), HOME_THEATER("IAB10-6"), INTERIOR_DECORATING(
                "IAB10-7"), LANDSCAPING("IAB10-8"), REMODELING_CONSTRUCTION("IAB10-9");

        private String iabCode;

        private HOME_GARDEN(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * LAW_GOVT_POLITICS Variables
     */

    public enum LAW_GOVT_POLITICS implements IabCategory {
        /**
         * Five constants from "IAB11-1" to "IAB11-5".
         */
        IMMIGRATION("IAB11-1"), LEGAL_ISSUES("IAB11-2"), US_GOVERNMENT_RESOURCES("IAB11-3"), POLITICS("IAB11-4"), COMMENTARY("IAB11-5");

        private String iabCode;

        private LAW_GOVT_POLITICS(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * NEWS Variables
     */

    public enum NEWS implements IabCategory {
        /**
         * Three constants from "IAB12-1" to "IAB12-3".
         */
        INTERNATIONAL_NEWS("IAB12-1"), NATIONAL_NEWS("IAB12-2"), LOCAL_NEWS("IAB12-3");

        private String iabCode;

        private NEWS(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * PERSONAL_FINANCE Variables
     */

    public enum PERSONAL_FINANCE implements IabCategory {
        /**
         * Twelve constants from "IAB13-1" to "IAB13-12".
         */
        BEGINNING_INVESTING("IAB13-1"), CREDIT_DEBT_LOANS("IAB13-2"), FINANCIAL_NEWS("IAB13-3"), FINANCIAL_PLANNING("IAB13-4"), HEDGE_FUND("IAB13-5"), INSURANCE(
                "IAB13-6"), INVESTING("IAB13-7"), MUTUAL_FUNDS("IAB13-8"), OPTIONS("IAB13-9"), RETIREMENT_PLANNING("IAB13-10"), STOCKS("IAB13-11"), TAX_PLANNING(
                "IAB13-12");

        private String iabCode;

        private PERSONAL_FINANCE(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * SOCIETY Variables
     */

    public enum SOCIETY implements IabCategory {
        /**
         * Eight constants from "IAB14-1" to "IAB14-8".
         */
        DATING("IAB14-1"), DIVORCE_SUPPORT("IAB14-2"), GAY_LIFE("IAB14-3"), MARRIAGE("IAB14-4"), SENIOR_LIVING("IAB14-5"), TEENS("IAB14-6"), WEDDINGS("IAB14-7"), ETHNIC_SPECIFIC(
                "IAB14-8");

        private String iabCode;

        private SOCIETY(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * SCIENCE Variables
     */

    public enum SCIENCE implements IabCategory {
        /**
         * Ten constants from "IAB15-1" to "IAB15-10".
         */
        ASTROLOGY("IAB15-1"), BIOLOGY("IAB15-2"), CHEMISTRY("IAB15-3"), GEOLOGY("IAB15-4"), PARANORMAL_PHENOMENA("IAB15-5"), PHYSICS("IAB15-6"), SPACE_ASTRONOMY(
                "IAB15-7"), GEOGRAPHY("IAB15-8"), BOTANY("IAB15-9"), WEATHER("IAB15-10");

        private String iabCode;

        private SCIENCE(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * PETS Variables
     */

    public enum PETS implements IabCategory {
        /**
         * Seven constants from "IAB16-1" to "IAB16-7".
         */
        AQUARIUMS("IAB16-1"), BIRDS("IAB16-2"), CATS("IAB16-3"), DOGS("IAB16-4"), LARGE_ANIMALS("IAB16-5"), REPTILES("IAB16-6"), VETERINARY_MEDICINE("IAB16-7");

        private String iabCode;

        private PETS(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * SPORTS Variables
     */

    public enum SPORTS implements IabCategory {
        /**
         * Forty-four constants from "IAB17-1" to "IAB17-44". To find a constant from a received
         * code such as "IAB17-15", scan values() and compare getIabCode, since the code is not the
         * constant name, so valueOf("IAB17-15") would throw IllegalArgumentException.
         */
        AUTO_RACING("IAB17-1"), BASEBALL("IAB17-2"), BICYCLING("IAB17-3"), BODYBUILDING("IAB17-4"), BOXING("IAB17-5"), CANOEING_KAYAKING("IAB17-6"), CHEERLEADING(
                "IAB17-7"), CLIMBING("IAB17-8"), CRICKET("IAB17-9"), FIGURE_SKATING("IAB17-10"), FLY_FISHING("IAB17-11"), FOOTBALL("IAB17-12"), FRESHWATER_FISHING(
                "IAB17-13"), GAME_FISH("IAB17-14"), GOLF("IAB17-15"), HORSE_RACING("IAB17-16"), HORSES("IAB17-17"), HUNTING_SHOOTING("IAB17-18"), INLINE_SKATING("IAB17-19"), MARTIAL_ARTS(
                "IAB17-20"), MOUNTAIN_BIKING("IAB17-21"), NASCAR_RACING("IAB17-22"), OLYMPICS("IAB17-23"), PAINTBALL("IAB17-24"), POWER_MOTORCYCLES("IAB17-25"), PRO_BASKETBALL(
                "IAB17-26"), PRO_ICE_HOCKEY("IAB17-27"), RODEO("IAB17-28"), RUGBY("IAB17-29"), RUNNING_JOGGING("IAB17-30"), SAILING("IAB17-31"), SALTWATER_FISHING("IAB17-32"), SCUBA_DIVING(
                "IAB17-33"), SKATEBOARDING("IAB17-34"), SKIING("IAB17-35"), SNOWBOARDING("IAB17-36"), SURFING_BODYBOARDING("IAB17-37"), SWIMMING("IAB17-38"), TABLE_TENNIS_PING_PONG(
                "IAB17-39"), TENNIS("IAB17-40"), VOLLEYBALL("IAB17-41"), WALKING("IAB17-42"), WATERSKI_WAKEBOARD("IAB17-43"), WORLD_SOCCER("IAB17-44");

        private String iabCode;

        private SPORTS(String iabCode) {
            this.iabCode = iabCode;
        }

        /**
         * Final for the same reason as the other getters. Here it returns strings such as
         * "IAB17-15" for GOLF.
         */
        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * STYLE_FASHION Variables
     */

    public enum STYLE_FASHION implements IabCategory {
        /**
         * Six constants from "IAB18-1" to "IAB18-6".
         */
        BEAUTY("IAB18-1"), BODY_ART("IAB18-2"), FASHION("IAB18-3"), JEWELRY("IAB18-4"), CLOTHING("IAB18-5"), ACCESSORIES("IAB18-6");

        private String iabCode;

        private STYLE_FASHION(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * TECHNOLOGY_COMPUTING Variables
     */

    public enum TECHNOLOGY_COMPUTING implements IabCategory {
        /**
         * Thirty-six constants from "IAB19-1" to "IAB19-36". Names such as GRAPHICS_3D and
         * C_CPLUSPLUS are spelled out because Java identifiers cannot start with a digit or
         * contain "+".
         */
        GRAPHICS_3D("IAB19-1"), ANIMATION("IAB19-2"), ANTIVIRUS_SOFTWARE("IAB19-3"), C_CPLUSPLUS("IAB19-4"), CAMERAS_CAMCORDERS("IAB19-5"), CELL_PHONES("IAB19-6"), COMPUTER_CERTIFICATION(
                "IAB19-7"), COMPUTER_NETWORKING("IAB19-8"), COMPUTER_PERIPHERALS("IAB19-9"), COMPUTER_REVIEWS("IAB19-10"), DATA_CENTERS("IAB19-11"), DATABASES("IAB19-12"), DESKTOP_PUBLISHING(
                "IAB19-13"), DESKTOP_VIDEO("IAB19-14"), EMAIL("IAB19-15"), GRAPHICS_SOFTWARE("IAB19-16"), HOME_VIDEO_DVD("IAB19-17"), INTERNET_TECHNOLOGY("IAB19-18"), JAVA(
                "IAB19-19"), JAVASCRIPT("IAB19-20"), MAC_SUPPORT("IAB19-21"), MP3_MIDI("IAB19-22"), NET_CONFERENCING("IAB19-23"), NET_FOR_BEGINNERS("IAB19-24"), NETWORK_SECURITY(
                "IAB19-25"), PALMTOPS_PDAS("IAB19-26"), PC_SUPPORT("IAB19-27"), PORTABLE("IAB19-28"), ENTERTAINMENT("IAB19-29"), SHAREWARE_FREEWARE("IAB19-30"), UNIX("IAB19-31"), VISUAL_BASIC(
                "IAB19-32"), WEB_CLIP_ART("IAB19-33"), WEB_DESIGN_HTML("IAB19-34"), WEB_SEARCH("IAB19-35"), WINDOWS("IAB19-36");

        private String iabCode;

        private TECHNOLOGY_COMPUTING(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * TRAVEL Variables
     */

    public enum TRAVEL implements IabCategory {
        /**
         * Twenty-seven constants from "IAB20-1" to "IAB20-27".
         */
        ADVENTURE_TRAVEL("IAB20-1"), AFRICA("IAB20-2"), AIR_TRAVEL("IAB20-3"), AUSTRALIA_NEW_ZEALAND("IAB20-4"), BED_BREAKFASTS("IAB20-5"), BUDGET_TRAVEL("IAB20-6"), BUSINESS_TRAVEL(
                "IAB20-7"), BY_US_LOCALE("IAB20-8"), CAMPING("IAB20-9"), CANADA("IAB20-10"), CARIBBEAN("IAB20-11"), CRUISES("IAB20-12"), EASTERN_EUROPE("IAB20-13"), EUROPE(
                "IAB20-14"), FRANCE("IAB20-15"), GREECE("IAB20-16"), HONEYMOONS_GETAWAYS("IAB20-17"), HOTELS("IAB20-18"), ITALY("IAB20-19"), JAPAN("IAB20-20"), MEXICO_CENTRAL_AMERICA(
                "IAB20-21"), NATIONAL_PARKS("IAB20-22"), SOUTH_AMERICA("IAB20-23"), SPAS("IAB20-24"), THEME_PARKS("IAB20-25"), TRAVELING_WITH_KIDS("IAB20-26"), UNITED_KINGDOM(
                "IAB20-27");

        private String iabCode;

        private TRAVEL(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * REAL_ESTATE Variables
     */

    public enum REAL_ESTATE implements IabCategory {
        /**
         * Three constants from "IAB21-1" to "IAB21-3".
         */
        APARTMENTS("IAB21-1"), ARCHITECTS("IAB21-2"), BUYING_SELLING_HOMES("IAB21-3");

        private String iabCode;

        private REAL_ESTATE(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * SHOPPING Variables
     */

    public enum SHOPPING implements IabCategory {
        /**
         * Four constants from "IAB22-1" to "IAB22-4", each code tied to exactly one constant.
         */
        CONTESTS_FREEBIES("IAB22-1"), COUPONING("IAB22-2"), COMPARISON("IAB22-3"), ENGINES("IAB22-4");

        private String iabCode;

        private SHOPPING(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * RELIGION_SPIRITUALITY Variables
     */

    public enum RELIGION_SPIRITUALITY implements IabCategory {
        /**
         * Ten constants from "IAB23-1" to "IAB23-10".
         */
        ALTERNATIVE_RELIGIONS("IAB23-1"), ATHEISM_AGNOSTICISM("IAB23-2"), BUDDHISM("IAB23-3"), CATHOLICISM("IAB23-4"), CHRISTIANITY("IAB23-5"), HINDUISM("IAB23-6"), ISLAM(
                "IAB23-7"), JUDAISM("IAB23-8"), LATTER_DAY_SAINTS("IAB23-9"), PAGAN_WICCAN("IAB23-10");

        private String iabCode;

        private RELIGION_SPIRITUALITY(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * NON_STANDARD_CONTENT Variables
     */

    public enum NON_STANDARD_CONTENT implements IabCategory {
        /**
         * Seven constants from "IAB25-1" to "IAB25-7", under SectionCategory.NON_STANDARD_CONTENT
         * ("IAB25"). SectionCategory declares no "IAB24" constant, so no nested enum uses that
         * prefix.
         */
        UNMODERATED_UGC("IAB25-1"), EXTREME_GRAPHIC_EXPLICIT_VIOLENCE("IAB25-2"), PORNOGRAPHY("IAB25-3"), PROFANE_CONTENT("IAB25-4"), HATE_CONTENT(
                "IAB25-5"), UNDER_CONSTRUCTION("IAB25-6"), INCENTIVIZED("IAB25-7");

        private String iabCode;

        private NON_STANDARD_CONTENT(String iabCode) {
            this.iabCode = iabCode;
        }

        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

    /**
     * ILLEGAL_CONTENT Variables
     */

    public enum ILLEGAL_CONTENT implements IabCategory {
        /**
         * Three constants whose suffixes start at 2: WAREZ has ordinal 0 but code "IAB26-2". This
         * shows again that codes cannot be rebuilt from ordinal plus one.
         */
        WAREZ("IAB26-2"), SPYWARE_MALWARE("IAB26-3"), COPYRIGHTINFRINGEMENT("IAB26-4");

        private String iabCode;

        private ILLEGAL_CONTENT(String iabCode) {
            this.iabCode = iabCode;
        }

        /**
         * Returns the declared string, so ILLEGAL_CONTENT.SPYWARE_MALWARE.getIabCode() yields
         * "IAB26-3".
         */
        @Override
        public final String getIabCode() {
            return iabCode;
        }
    }

}
