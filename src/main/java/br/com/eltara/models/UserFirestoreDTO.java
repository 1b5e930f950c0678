/*
 * Holds one user's profile, terms consent, ban state and subscription state, and converts it to
 * three forms: a Firestore map built by toMap, an Android Parcel written by writeToParcel and read
 * back by the Parcel constructor, and a multi-line debug string. fromUserAuth fills the identity
 * fields from a login session, and the billing fields are set through their setters before toMap
 * is written to the store. toMap splits the name again into first name and surname through
 * getUserNames, and it turns each non-null Date into a Firestore Timestamp. The Parcel writer and
 * reader must keep the same field order and value types, because a Parcel is read back by
 * position.
 */
package br.com.eltara.models;

import com.google.firebase.firestore.IgnoreExtraProperties;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.billing.AuthManager;

import app.model2.PlanTier;

import com.google.firebase.Timestamp;


import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import android.text.TextUtils;

@IgnoreExtraProperties
@Keep
public class UserFirestoreDTO  implements Parcelable, Serializable {

    //assinatura de usuário padrão
    private boolean standardUser = false;
    //último status de recebimento da assinatura
    private boolean standardVerified = false;
    //código de pedido da assinatura atual
    private String standardOrderID;
    //última data de compra de assinatura
    private Date standardPurchaseDate;
    //identificador da loja que fez a última compra
    private String standardStore;

    private boolean testerUser = false;
    //nível do plano de assinatura
    private int plan = 0;

    // timestamp de fim da compra mais recente
    private Date nextExpirationDate;
    /**
     * Any non-empty value makes isTriedTrial return true, and it is one of the three conditions
     * checked by hasActiveSubscriptionPurchase.
     */
    private String lastPurchase;
    private boolean gracePeriod = false;
    private boolean autoRenewing = false;
    // se triedTrial = false e lastPurchase estiver vazio, o usuário nunca experimentou o período de teste
    private boolean triedTrial = false;
    // meio de ligação do usuário com a loja
    private String subscriptionStore;

    /**
     * Firestore keys for the billing fields, used by toMap. Each one equals the name of the field
     * it holds, so the map written by toMap matches the property names Firestore uses when it
     * reads the document back into this class.
     */
    public static final String FIELD_PLAN = "plan";
    public static final String FIELD_STANDARD_USER = "standardUser";
    public static final String FIELD_STANDARD_VERIFIED = "standardVerified";
    public static final String FIELD_STANDARD_ORDER_ID = "standardOrderID";
    public static final String FIELD_STANDARD_PURCHASE_DATE = "standardPurchaseDate";
    public static final String FIELD_TESTER_USER = "testerUser";
    public static final String FIELD_NEXT_EXPIRATION_DATE = "nextExpirationDate";
    public static final String FIELD_LAST_PURCHASE = "lastPurchase";
    public static final String FIELD_GRACE_PERIOD = "gracePeriod";
    public static final String FIELD_AUTO_RENEWING = "autoRenewing";
    public static final String FIELD_TRIED_TRIAL = "triedTrial";
    public static final String FIELD_SUBSCRIPTION_STORE = "subscriptionStore";
    public static final String FIELD_STANDARD_STORE = "standardStore";

    public static final String STORE_ID = "GOOGLE";

    //data da última vez que o usuário leu e consentiu com os termos de uso e política de privacidade
    private Date dateUserTermsAndPrivacy;

    private String country;
    private String email;
    private String name;
    private String photoUrl;
    private boolean emailVerified = false;
    private String surName;
    /**
     * Defaults to "-1", which isAnonymous treats as no user, the same as null or empty.
     */
    private String uid = "-1";
    private String supportKey;

    private String deviceId;
    private Date dateBan;
    private String banReason;
    private String versionTermsUse;
    private String versionPrivacyPolicy;

    /**
     * The profile keys follow the same rule: each of COUNTRY through BAN_REASON equals the name of
     * its field.
     */
    public static final String COUNTRY = "country";
    public static final String DATE_USER_TERMS = "dateUserTermsAndPrivacy";
    public static final String EMAIL = "email";
    public static final String EMAIL_VERIFIED = "emailVerified";
    public static final String NAME = "name";
    public static final String PHOTO_URL = "photoUrl";
    public static final String SUR_NAME = "surName";
    public static final String USER_ID = "uid";
    public static final String SUPPORT_KEY = "supportKey";
    public static final String DEVICE_ID = "deviceId";
    public static final String DATE_BAN = "dateBan";
    public static final String BAN_REASON = "banReason";

    public static final String VERSION_TERMS = "versionTermsUse";
    public static final String VERSION_PRIVACY_POLICY = "versionPrivacyPolicy";
    public static final String DATE_BIRTH = "dateBirth";

    public String getBanReason() {
        return banReason;
    }

    public String getVersionTermsUse() {
        return versionTermsUse;
    }

    public void setVersionTermsUse(String versionTermsUse) {
        this.versionTermsUse = versionTermsUse;
    }

    public String getVersionPrivacyPolicy() {
        return versionPrivacyPolicy;
    }

    public void setVersionPrivacyPolicy(String versionPrivacyPolicy) {
        this.versionPrivacyPolicy = versionPrivacyPolicy;
    }

    /**
     * Joins the trimmed name with " " and the surname. Either part is skipped when TextUtils.isEmpty holds for
     * it, so the result is "" when both are skipped.
     */
    public String getCompleteName(){
        return (TextUtils.isEmpty(getName()) ? "" : getName().trim())
                .concat((TextUtils.isEmpty(getSurName())) ? "" : " " + getSurName());
    }

    /**
     * Sets only name and email. uid keeps its default "-1", so isAnonymous stays true until setUid
     * or fromUserAuth supplies an id.
     */
    public UserFirestoreDTO(String name, String email) {
        this.name = name;
        this.email = email;
    }

    /**
     * Firestore's reflection mapping needs a public no-argument constructor. It builds the object
     * with this constructor and then fills the matching properties.
     */
    public UserFirestoreDTO() {
        System.out.println("xD");
    }

    /*
    forma como o nome será preenchido para o cliente
     */
    private String[] getUserNames() {
        // Index 0 holds the first name and index 1 the surname, and toMap writes them in place of
        // the stored fields. When a surname is set, both fields are returned unchanged, and name
        // may still be null. When there is no surname, the last space-separated word of name
        // becomes the surname: "Maria da Silva" gives "Maria da" and "Silva".
        String[] retorno = new String[2];

        /*
        verifica se o sobrenome está vazio
         */
        if (TextUtils.isEmpty(getSurName())) {

            /*
            se ambos estiverem vazios, pega o e-mail se tiver
             */
            if (TextUtils.isEmpty(getName())) {
                if (!TextUtils.isEmpty(getEmail())) {
                    // When both name parts are empty, the text before the first "@" of the email
                    // becomes the first name.
                    retorno[0] = getEmail().substring(0, getEmail().indexOf("@"));
                    retorno[1] = "";
                } else {
                    retorno[0] = "";
                    retorno[1] = "";
                }
                return retorno;
            }

            /*
            aqui o nome não está vazio e o sobrenome está
             */
            if (getName().split(" ").length == 1) {
                /*
                se não tem espaços não tem como separar, o nome fica completo
                 */
                retorno[0] = getName();
                retorno[1] = "";
            } else {

                /*
                em uma lista quebra pelos espaços para junta-los conforme as regras
                 */
                String[] lista = getName().split(" ");
                String nomeTemp = "";
                String sobreNomeTemp = "";

                /*
                percorre toda a lista verificando em cada posição
                 */
                for (int i = 0; i < lista.length; i++) {

                    /*
                    se for o último nome da lista junta a string do sobrenome
                     */
                    if (i == lista.length - 1) {
                        sobreNomeTemp += lista[i];

                        /*
                        se nao for o ultimo nome da lista junta a string do nome
                         */
                    } else {
                        // Each word except the last is added with a trailing space, and the
                        // substring step below removes only that final space. Two spaces in a row
                        // produce an empty word, so "Ana  Lima" gives the first name "Ana " with
                        // one space kept.
                        nomeTemp = nomeTemp.concat(lista[i].concat(" "));
                    }
                }

                /*
                remove o espaço final do nome
                 */
                retorno[0] = nomeTemp.substring(0, nomeTemp.length() - 1);
                retorno[1] = sobreNomeTemp;
            }
        } else {

            /*
            pega o nome e o sobrenome diretamente
             */
            retorno[0] = getName();
            retorno[1] = getSurName();
        }
        return retorno;
    }

    public String getCountry() {
        return country;
    }

    public Date getDateUserTermsAndPrivacy() {
        return dateUserTermsAndPrivacy;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public String getSurName() {
        return surName;
    }

    public String getUid() {
        return uid;
    }

    public String getSupportKey() {
        return supportKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Date getDateBan() {
        return dateBan;
    }

    public void setBanReason(String banReason) {
        this.banReason = banReason;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDateUserTermsAndPrivacy(Date dateUserTermsAndPrivacy) {
        this.dateUserTermsAndPrivacy = dateUserTermsAndPrivacy;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPlan(int plan) {
        this.plan = plan;
    }

    /**
     * Only the tier's level number is stored. getPlanEnum converts it back through
     * PlanTier.fromLevel, so the enum round trip depends on fromLevel accepting every level
     * written here.
     */
    public void setPlanEnum(final PlanTier plan) {
        this.plan = plan.level;
    }

    public void setStandardUser(boolean standardUser) {
        this.standardUser = standardUser;
    }

    public void setStandardVerified(boolean standardVerified) {
        this.standardVerified = standardVerified;
    }

    public void setSubscriptionStore(String subscriptionStore) {
        this.subscriptionStore = subscriptionStore;
    }

    public void setStandardOrderID(String standardOrderID) {
        this.standardOrderID = standardOrderID;
    }

    public void setStandardPurchaseDate(Date standardPurchaseDate) {
        this.standardPurchaseDate = standardPurchaseDate;
    }

    public void setStandardStore(String standardStore) {
        this.standardStore = standardStore;
    }

    public void setSurName(String surName) {
        this.surName = surName;
    }

    public void setTesterUser(boolean testerUser) {
        this.testerUser = testerUser;
    }

    public void setTriedTrial(boolean triedTrial) {
        this.triedTrial = triedTrial;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSupportKey(String supportKey) {
        this.supportKey = supportKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDateBan(Date dateBan) {
        this.dateBan = dateBan;
    }

    //Retorna um mapeamento da classe
    public Map<String, Object> toMap() {

        /*
        divide o nome e sobrenome juntando tudo com as mesmas regras acima
         */
        String[] nomes = getUserNames();

        // String fields are put even when they are null, so their keys hold null values. Each Date
        // is added only when it is set, so a null date leaves its key out of the map instead of
        // storing null.
        HashMap<String, Object> resultado = new HashMap<String, Object>();

        // The values come from getUserNames, not from the raw fields. A stored name "Ana Lima"
        // with no surname is written as name "Ana" and surName "Lima".
        resultado.put(NAME, nomes[0]);
        resultado.put(SUR_NAME, nomes[1]);
        resultado.put(COUNTRY, getCountry());
        resultado.put(EMAIL, getEmail());
        resultado.put(FIELD_PLAN, getPlan());
        resultado.put(PHOTO_URL, getPhotoUrl());
        resultado.put(EMAIL_VERIFIED, isEmailVerified());

        resultado.put(FIELD_TESTER_USER, isTesterUser());

        resultado.put(FIELD_STANDARD_USER, isStandardUser());
        resultado.put(FIELD_STANDARD_VERIFIED, isStandardVerified());
        resultado.put(FIELD_STANDARD_ORDER_ID, getStandardOrderID());
        // Each Date is wrapped in a Firestore Timestamp, so the store keeps it as a timestamp
        // value and not as a plain object.
        if (standardPurchaseDate != null) {
            resultado.put(FIELD_STANDARD_PURCHASE_DATE, new Timestamp(getStandardPurchaseDate()));
        }

        if (this.dateUserTermsAndPrivacy != null) {
            resultado.put(DATE_USER_TERMS, new Timestamp(getDateUserTermsAndPrivacy()));
        }

        // An object that never received an id writes its default "-1" here.
        resultado.put(USER_ID, getUid());
        resultado.put(SUPPORT_KEY, getSupportKey());
        resultado.put(DEVICE_ID, getDeviceId());
        if (this.dateBan != null) {
            resultado.put(DATE_BAN, new Timestamp(getDateBan()));
        }
        resultado.put(BAN_REASON, getBanReason());
        resultado.put(FIELD_LAST_PURCHASE, getLastPurchase());
        if (getNextExpirationDate() != null) {
            resultado.put(FIELD_NEXT_EXPIRATION_DATE, new Timestamp(getNextExpirationDate()));
        }
        resultado.put(FIELD_GRACE_PERIOD, isGracePeriod());
        resultado.put(FIELD_AUTO_RENEWING, isAutoRenewing());
        // isTriedTrial is a derived value. A non-empty lastPurchase therefore writes triedTrial as
        // true even when the field itself is false.
        resultado.put(FIELD_TRIED_TRIAL, isTriedTrial());
        resultado.put(FIELD_SUBSCRIPTION_STORE, getSubscriptionStore());
        resultado.put(FIELD_STANDARD_STORE, getStandardStore());

        return resultado;
    }

    @Override
    public String toString() {
        String resultado = new String();
        try {
            // Builds one "key: value" line per field. deviceId, photoUrl, dateBan, banReason and
            // the two terms-version fields are not included.
            resultado = "uid: "					+ uid + "\n" +
                    "name: "						+ name + "\n" +
                    "surName: "					+ surName + "\n" +
                    "country: "					+ country + "\n" +
                    "email: "						+ email + "\n" +
                    "emailVerified: "				+ emailVerified + "\n" +
                    "testerUser: "					+ testerUser + "\n" +
                    "standardUser: "				+ standardUser + "\n" +
                    "standardVerified: "			+ standardVerified + "\n" +
                    "standardOrderID: "			+ standardOrderID + "\n" +
                    "standardPurchaseDate: "		+ standardPurchaseDate + "\n" +
                    "plan: "						+ plan + "\n" +
                    "nextExpirationDate: "       	+ this.nextExpirationDate + "\n" +
                    "lastPurchase: "				+ lastPurchase + "\n" +
                    "gracePeriod: "				+ gracePeriod + "\n" +
                    "autoRenewing: "				+ autoRenewing + "\n" +
                    "triedTrial: "					+ triedTrial + "\n" +
                    "supportKey: "					+ supportKey + "\n" +
                    "dateUserTermsAndPrivacy: "				+ dateUserTermsAndPrivacy + "\n" +
                    "subscriptionStore: "			+ subscriptionStore + "\n" +
                    "standardStore: "				+ standardStore + "\n";
        } catch (Exception e) {
            System.out.println("UserFirestoreDTO toString error");
            e.printStackTrace();
        }

        return resultado;
    }

    //parcelable para trabalhar criando usuário local e pegando passando entre intents
    public static final Parcelable.Creator<UserFirestoreDTO> CREATOR =
            new Parcelable.Creator<UserFirestoreDTO>() {
                // Android finds this static CREATOR by name when it rebuilds an object from a
                // Parcel, and it passes the work to the Parcel constructor.
                public UserFirestoreDTO createFromParcel(Parcel in) {
                    return new UserFirestoreDTO(in);
                }

                public UserFirestoreDTO[] newArray(int size) {
                    return new UserFirestoreDTO[size];
                }
            };

    @Override
    public int describeContents() {
        // Returns 0 because the Parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format. The Parcel constructor reads the same
        // values in the same sequence, so adding, removing or moving a field must change both
        // methods together, or every later value is read into the wrong field.
        dest.writeString(getCountry());
        // A null Date is written as 0 and read back as null. A date that is exactly at the epoch
        // (0 ms) therefore also comes back as null.
        dest.writeLong(getDateUserTermsAndPrivacy() == null ? 0 : getDateUserTermsAndPrivacy().getTime());
        dest.writeString(getEmail());
        dest.writeString(getName());
        dest.writeString(getPhotoUrl());
        dest.writeInt(plan);
        // Booleans are sent as the strings "true" or "false" and restored with
        // Boolean.parseBoolean, which returns false for null or any other text.
        dest.writeString(String.valueOf(isEmailVerified()));
        dest.writeString(String.valueOf(isTesterUser()));

        dest.writeString(String.valueOf(isStandardUser()));
        dest.writeString(String.valueOf(isStandardVerified()));
        dest.writeString(getStandardOrderID());
        dest.writeLong(getStandardPurchaseDate() == null ? 0 : getStandardPurchaseDate().getTime());

        dest.writeString(getSurName());
        dest.writeString(getUid());
        dest.writeString(getSupportKey());

        dest.writeString(deviceId);

        dest.writeLong(nextExpirationDate == null ? 0 : nextExpirationDate.getTime());
        dest.writeString(String.valueOf(gracePeriod));
        dest.writeString(String.valueOf(autoRenewing));
        dest.writeString(String.valueOf(triedTrial));
        dest.writeString(lastPurchase);
        dest.writeLong(this.dateBan == null ? 0 : this.dateBan.getTime());
        dest.writeString(banReason);
        dest.writeString(subscriptionStore);
        dest.writeString(standardStore);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. versionTermsUse and
     * versionPrivacyPolicy are not in the Parcel, so they come back null.
     */
    public UserFirestoreDTO(Parcel in) {
        this.country = in.readString();
        long dateTimeUser = in.readLong();
        // 0 is the null marker that writeToParcel writes for a missing date.
        this.dateUserTermsAndPrivacy = dateTimeUser == 0 ? null : new Date(dateTimeUser);
        this.email = in.readString();
        this.name = in.readString();
        this.photoUrl = in.readString();
        this.plan = in.readInt();
        this.emailVerified = Boolean.parseBoolean(in.readString());
        this.testerUser = Boolean.parseBoolean(in.readString());

        this.standardUser = Boolean.parseBoolean(in.readString());
        this.standardVerified = Boolean.parseBoolean(in.readString());
        this.standardOrderID = in.readString();
        long tempStandardPurchaseDate = in.readLong();
        this.standardPurchaseDate = tempStandardPurchaseDate == 0 ? null : new Date(tempStandardPurchaseDate);

        this.surName = in.readString();
        // uid is taken from the Parcel as written, so a null uid stays null and does not fall back
        // to "-1". isAnonymous still treats a null uid as anonymous.
        this.uid = in.readString();
        this.supportKey = in.readString();

        this.deviceId = in.readString();

        long tempDate = in.readLong();
        this.nextExpirationDate = tempDate == 0 ? null : new Date(tempDate);
        this.gracePeriod = Boolean.parseBoolean(in.readString());
        this.autoRenewing = Boolean.parseBoolean(in.readString());
        this.triedTrial = Boolean.parseBoolean(in.readString());
        this.lastPurchase = in.readString();
        long tempDtBan = in.readLong();
        this.dateBan = tempDtBan == 0 ? null : new Date(tempDtBan);
        this.banReason = in.readString();
        this.subscriptionStore = in.readString();
        this.standardStore = in.readString();
    }

    public void fromUserAuth(final AuthManager.Session session) {
        // The name is taken from the current user's display name only when the session is logged
        // in, otherwise it is set to null. Plan, subscription, consent and ban fields are not
        // touched by this method.
        setName((session.isLoggedIn() ? session.auth.getCurrentUser().getDisplayName() : null));
        setEmail(session.getEmail());
        setUid(session.getUserId());
        // A null photo URL leaves photoUrl null after this call.
        setPhotoUrl(session.getPhotoUri() == null ? null : String.valueOf(session.getPhotoUri()));
        setEmailVerified(session.isEmailVerified());
    }

    public PlanTier getPlanEnum() {
        return PlanTier.fromLevel(plan);
    }

    public int getPlan() {
        return plan;
    }

    @Nullable
    public String getSubscriptionStore() {
        return subscriptionStore;
    }

    public String getStandardStore() {
        return standardStore;
    }

    public boolean isStandardUser() {
        return standardUser;
    }

    public String getStandardOrderID() {
        return standardOrderID;
    }

    public Date getStandardPurchaseDate() {
        return standardPurchaseDate;
    }

    public boolean isStandardVerified() {
        return standardVerified;
    }

    public boolean isTesterUser() {
        return testerUser;
    }

    /**
     * Usuário sem uid (vazio ou "-1") é considerado anônimo.
     */
    public boolean isAnonymous() {
        return TextUtils.isEmpty(uid) || "-1".equals(uid);
    }

    @Nullable
    public Date getNextExpirationDate() {
        return nextExpirationDate;
    }

    public String getLastPurchase() {
        return lastPurchase;
    }

    public boolean isGracePeriod() {
        return gracePeriod;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public boolean isTriedTrial() {
        // Returns true when the flag is set or any purchase is recorded. For example, triedTrial
        // false with a non-empty lastPurchase still gives true, and only the case where both are
        // unset gives false.
        return triedTrial || !TextUtils.isEmpty(lastPurchase);
    }

    /**
     * A purchase counts as active only when lastPurchase passes the TextUtils.isEmpty check as non-matching,
     * an expiration date exists, and that date is later than the current time.
     */
    public boolean hasActiveSubscriptionPurchase() {
        // The date is compared with the device clock at the moment of the call, so the result can
        // change between calls even when no field changes.
        return !TextUtils.isEmpty(lastPurchase) && getNextExpirationDate() != null
                && getNextExpirationDate().after(new Date());
    }

    public void setGracePeriod(boolean gracePeriod) {
        this.gracePeriod = gracePeriod;
    }

    public void setLastPurchase(String lastPurchase) {
        this.lastPurchase = lastPurchase;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setNextExpirationDate(Date nextExpirationDate) {
        this.nextExpirationDate = nextExpirationDate;
    }
}
