package com.symerex.platform.core.rest;

import com.symerex.platform.core.dto.AccountPin;
import com.symerex.platform.core.dto.AccountUpdate;
import com.symerex.platform.core.dto.ParentalControl;
import com.symerex.platform.core.dto.PartnerAccount;
import com.symerex.platform.core.dto.Profile;
import com.symerex.platform.core.dto.ProfilePin;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Client specification for the Account Manager Profile Service
 *
 */
public interface AccountManagerProfileServiceApi {

    /**
     * Register a new profile.
     * @param profile profile-data to register
     * @return {@link Observable} of type {@link Profile} that wraps the result
     */
    @POST("core/v5/accounts/{carrierproductversion}/profiles.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> registerProfile(
    		@Body Profile profile
    );
    
    /**
     * Register a new profile.
     * @param profile profile-data to register
     * @return {@link Observable} of type {@link Profile} that wraps the result
     */
    @POST("core/v5/accounts/{carrierproductversion}/profiles.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> registerProfile(@Header("x-app-options") String appOptionsparam,
    		@Body Profile profile
    );
    
    /**
     * Get profile by partner profile id
     * @param partnerProfileId partner profile id
     * @return {@link Observable} of type {@link Profile} that wraps the result
     */
    @GET("core/v5/accounts/{carrierproductversion}/profiles/{partner_profile_id}.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> getProfileByPartnerProfileId(
    		@Path("partner_profile_id") String partnerProfileId
    );
    
    /**
     * Get profile by partner profile id
     * @param partnerProfileId partner profile id
     * @return {@link Observable} of type {@link Profile} that wraps the result
     */
    @GET("core/v5/accounts/{carrierproductversion}/profiles/{partner_profile_id}.json")
    @Headers("Content-Type:application/json")
    Observable<Profile> getProfileByPartnerProfileId(@Header("x-app-options") String appOptionsparam,
    		@Path("partner_profile_id") String partnerProfileId
    );
	
	/**
	 * Update profile
	 */
	@POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles.json")
	@Headers("Content-Type:application/json")
	Observable<Profile> updateProfile(
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Path("loggedInProfileId") String loggedInProfileId,
			@Query("profile_id") String updatableProfileId,
			@Body Profile profile
    );
	
	/**
	 * Update profile
	 */
	@POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles.json")
	@Headers("Content-Type:application/json")
	Observable<Profile> updateProfile(
			@Header("x-app-options") String appOptionsparam,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Path("loggedInProfileId") String loggedInProfileId,
			@Query("profile_id") String updatableProfileId,
			@Body Profile profile
    );
	
    /**
     * Creates or updates partner account data
     * @param profileId profile id
     * @param partnerName external partner name
     * @param auth authorization header
     * @param sessionId session id header
     * @param partnerAccount the partner account to be added/updated
     * @return {@link Observable} of type {@link PartnerAccount} that wraps the result
     */
	@PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/{partnerName}/account.json")
	@Headers("Content-Type:application/json")
	Observable<PartnerAccount> addUpdatePartnerAccount(
			@Path("profile_id") String profileId,
			@Path("partnerName") String partnerName,
			@Header("Authorization") String auth,
            @Header("x-symerex-sid") String sessionId,
            @Body PartnerAccount partnerAccount
    );
	
	/**
     * Creates or updates partner account data
     * @param profileId profile id
     * @param partnerName external partner name
     * @param auth authorization header
     * @param sessionId session id header
     * @param partnerAccount the partner account to be added/updated
     * @return {@link Observable} of type {@link PartnerAccount} that wraps the result
     */
	@PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/{partnerName}/account.json")
	@Headers("Content-Type:application/json")
	Observable<PartnerAccount> addUpdatePartnerAccount(
			@Header("x-app-options") String appOptionsparam,
			@Path("profile_id") String profileId,
			@Path("partnerName") String partnerName,
			@Header("Authorization") String auth,
            @Header("x-symerex-sid") String sessionId,
            @Body PartnerAccount partnerAccount
    );
	
	/**
     * Get partner account data
     * @param profileId profile id
     * @param partnerName external partner name
     * @param auth authorization header
     * @param sessionId session id header
     * @return {@link Observable} of type {@link PartnerAccount} that wraps the result
     */
	@GET("core/v5/accounts/{carrierproductversion}/{profile_id}/{partnerName}/account.json")
	@Headers("Content-Type:application/json")
	Observable<PartnerAccount> getPartnerAccount(
			@Path("profile_id") String profileId,
			@Path("partnerName") String partnerName,
			@Header("Authorization") String auth,
            @Header("x-symerex-sid") String sessionId
	);
	
	/**
     * Get partner account data
     * @param profileId profile id
     * @param partnerName external partner name
     * @param auth authorization header
     * @param sessionId session id header
     * @return {@link Observable} of type {@link PartnerAccount} that wraps the result
     */
	@GET("core/v5/accounts/{carrierproductversion}/{profile_id}/{partnerName}/account.json")
	@Headers("Content-Type:application/json")
	Observable<PartnerAccount> getPartnerAccount(
			@Header("x-app-options") String appOptionsparam,
			@Path("profile_id") String profileId,
			@Path("partnerName") String partnerName,
			@Header("Authorization") String auth,
            @Header("x-symerex-sid") String sessionId
	);
	
	/**
     * Delete partner account
     * @param profileId profile id
     * @param partnerName external partner name
     * @param auth authorization header
     * @param sessionId session id header
     * @return {@link Observable} 
     */
	@DELETE("core/v5/accounts/{carrierproductversion}/{profile_id}/{partnerName}/account.json")
	@Headers("Content-Type:application/json")
	Observable<Void> removePartnerAccount(
			@Path("profile_id") String profileId,
			@Path("partnerName") String partnerName,
			@Header("Authorization") String auth,
            @Header("x-symerex-sid") String sessionId
	);
	
	/**
     * Delete partner account
     * @param profileId profile id
     * @param partnerName external partner name
     * @param auth authorization header
     * @param sessionId session id header
     * @return {@link Observable} 
     */
	@DELETE("core/v5/accounts/{carrierproductversion}/{profile_id}/{partnerName}/account.json")
	@Headers("Content-Type:application/json")
	Observable<Void> removePartnerAccount(
			@Header("x-app-options") String appOptionsparam,
			@Path("profile_id") String profileId,
			@Path("partnerName") String partnerName,
			@Header("Authorization") String auth,
            @Header("x-symerex-sid") String sessionId
	);
	
	/**
     * Get list of profiles for an account
     * @param auth authorization header
     * @param sessionId session id header
     * @param loggedInProfileId logged in profile_id
     * @param filterProfileId profile id to filter
     * @return {@link Observable} of type {@link Object} that wraps the result
     */
	@GET("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles.json")
	@Headers("Content-Type:application/json")
	Observable<Object> getProfiles(
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Path("loggedInProfileId") String loggedInProfileId,
			@Query("profile_id") String filterProfileId
    );
	
	/**
     * Get list of profiles for an account
     * @param auth authorization header
     * @param sessionId session id header
     * @param loggedInProfileId logged in profile_id
     * @param filterProfileId profile id to filter
     * @return {@link Observable} of type {@link Object} that wraps the result
     */
	@GET("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles.json")
	@Headers("Content-Type:application/json")
	Observable<Object> getProfiles(
			@Header("x-app-options") String appOptionsparam,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Path("loggedInProfileId") String loggedInProfileId,
			@Query("profile_id") String filterProfileId
    );
	
	/**
     * Delete a profile
     * @param auth authorization header
     * @param sessionId session id header
     * @param loggedInProfileId logged in profile_id
     * @param updatableProfileId profile id to delete
     * @return {@link Observable} 
     */
	@DELETE("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles.json")
	@Headers("Content-Type:application/json")
	Observable<Void> deleteProfile(
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Path("loggedInProfileId") String loggedInProfileId,
			@Query("profile_id") String updatableProfileId
    );
	
	/**
     * Delete a profile
     * @param auth authorization header
     * @param sessionId session id header
     * @param loggedInProfileId logged in profile_id
     * @param updatableProfileId profile id to delete
     * @return {@link Observable} 
     */
	@DELETE("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles.json")
	@Headers("Content-Type:application/json")
	Observable<Void> deleteProfile(
			@Header("x-app-options") String appOptionsparam,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Path("loggedInProfileId") String loggedInProfileId,
			@Query("profile_id") String updatableProfileId
    );
	
	/**
     * adds a role to a profile
     * @param loggedInProfileId logged in profile_id
     * @param profileIdToUpdate profile id of the profile to update
     * @param roleName name of the role to add to the profile
     * @param auth authorization header
     * @param sessionId session id header
     * @param admin Whether update the admin role of the profile
     * @return {@link Observable} of type {@link Profile} 
     */
	@POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/role/{roleName}.json")
	@Headers("Content-Type:application/json")
	Observable<Profile> updateRole(
			@Path("loggedInProfileId") String loggedInProfileId,
			@Path("profileIdToUpdate") String profileIdToUpdate,
			@Path("roleName") String roleName,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Query("admin") Boolean admin
    );
	
	
	/**
     * adds a role to a profile
     * @param loggedInProfileId logged in profile_id
     * @param profileIdToUpdate profile id of the profile to update
     * @param roleName name of the role to add to the profile
     * @param auth authorization header
     * @param sessionId session id header
     * @param admin Whether update the admin role of the profile
     * @return {@link Observable} of type {@link Profile} 
     */
	@POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/role/{roleName}.json")
	@Headers("Content-Type:application/json")
	Observable<Profile> updateRole(
			@Header("x-app-options") String appOptionsparam,
			@Path("loggedInProfileId") String loggedInProfileId,
			@Path("profileIdToUpdate") String profileIdToUpdate,
			@Path("roleName") String roleName,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Query("admin") Boolean admin
    );
	
    /**
     * Deletes a role from a profile
     * @param loggedInProfileId logged in profile_id
     * @param profileIdToUpdate profile id of the profile to update
     * @param roleName name of the role to delete from the profile
     * @param auth authorization header
     * @param sessionId session id header
     * @param admin Whether update the admin role of the profile
     * @return {@link Observable} of type {@link Profile} 
     */
	@DELETE("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/role/{roleName}.json")
	@Headers("Content-Type:application/json")
	Observable<Profile> deleteRole(
			@Path("loggedInProfileId") String loggedInProfileId,
			@Path("profileIdToUpdate") String profileIdToUpdate,
			@Path("roleName") String roleName,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Query("admin") Boolean admin
    );
	
    /**
     * Deletes a role from a profile
     * @param loggedInProfileId logged in profile_id
     * @param profileIdToUpdate profile id of the profile to update
     * @param roleName name of the role to delete from the profile
     * @param auth authorization header
     * @param sessionId session id header
     * @param admin Whether update the admin role of the profile
     * @return {@link Observable} of type {@link Profile} 
     */
	@DELETE("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/role/{roleName}.json")
	@Headers("Content-Type:application/json")
	Observable<Profile> deleteRole(
			@Header("x-app-options") String appOptionsparam,
			@Path("loggedInProfileId") String loggedInProfileId,
			@Path("profileIdToUpdate") String profileIdToUpdate,
			@Path("roleName") String roleName,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Query("admin") Boolean admin
    );
	
	/**
	 * Sets parental controls for a profile
	 * @param loggedInProfileId logged in profile_id
     * @param profileIdToUpdate profile id of the profile to update
     * @param auth authorization header
     * @param sessionId session id header
     * @param request parental control settings
     * @return {@link Observable} of type {@link Profile}
	 */
	@POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/parental_controls.json")
	@Headers("Content-Type:application/json")
	Observable<Profile> setParentalControls(
			@Path("loggedInProfileId") String loggedInProfileId,
			@Path("profileIdToUpdate") String profileIdToUpdate,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Body ParentalControl request
    );
	
	/**
	 * Sets parental controls for a profile
	 * @param loggedInProfileId logged in profile_id
     * @param profileIdToUpdate profile id of the profile to update
     * @param auth authorization header
     * @param sessionId session id header
     * @param request parental control settings
     * @return {@link Observable} of type {@link Profile}
	 */
	@POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/parental_controls.json")
	@Headers("Content-Type:application/json")
	Observable<Profile> setParentalControls(
			@Header("x-app-options") String appOptionsparam,
			@Path("loggedInProfileId") String loggedInProfileId,
			@Path("profileIdToUpdate") String profileIdToUpdate,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Body ParentalControl request
    );
	
    /**
     * Validate a profile pin
     * @param profileIdToValidate profile id of the profile to validate
     * @param profilePin the pin to validate
     * @return {@link Observable} of type {@link Profile}
     */
	@POST("core/v5/accounts/{carrierproductversion}/{profileIdToValidate}/pin/validate.json")
	@Headers("Content-Type:application/json")
	Observable<Profile> validateProfilePin(
			@Path("profileIdToValidate") String profileIdToValidate,
			@Body ProfilePin profilePin
    );
	
    /**
     * Validate a profile pin
     * @param profileIdToValidate profile id of the profile to validate
     * @param profilePin the pin to validate
     * @return {@link Observable} of type {@link Profile}
     */
	@POST("core/v5/accounts/{carrierproductversion}/{profileIdToValidate}/pin/validate.json")
	@Headers("Content-Type:application/json")
	Observable<Profile> validateProfilePin(
			@Header("x-app-options") String appOptionsparam,
			@Path("profileIdToValidate") String profileIdToValidate,
			@Body ProfilePin profilePin
    );
    
    /**
     * Updates a profile pin
     * @param loggedInProfileId logged in profile_id
     * @param profileIdToUpdate profile id of the profile to update
     * @param auth authorization header
     * @param sessionId session id header
     * @param profilePin the new pin
     * @return {@link Observable} of type {@link Profile}
     */
	@POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/pin.json")
	@Headers("Content-Type:application/json")
	Observable<Profile> updateProfilePin(
			@Path("loggedInProfileId") String loggedInProfileId,
			@Path("profileIdToUpdate") String profileIdToUpdate,
			@Header("Authorization") String auth,
            @Header("x-symerex-sid") String sessionId,
			@Body ProfilePin profilePin
    );
	
	/**
     * Updates a profile pin
     * @param loggedInProfileId logged in profile_id
     * @param profileIdToUpdate profile id of the profile to update
     * @param auth authorization header
     * @param sessionId session id header
     * @param profilePin the new pin
     * @return {@link Observable} of type {@link Profile}
     */
	@POST("core/v5/accounts/{carrierproductversion}/{loggedInProfileId}/profiles/{profileIdToUpdate}/pin.json")
	@Headers("Content-Type:application/json")
	Observable<Profile> updateProfilePin(
			@Header("x-app-options") String appOptionsparam,
			@Path("loggedInProfileId") String loggedInProfileId,
			@Path("profileIdToUpdate") String profileIdToUpdate,
			@Header("Authorization") String auth,
            @Header("x-symerex-sid") String sessionId,
			@Body ProfilePin profilePin
    );
	
    /**
     * Updates Account PIN
     * @param profile_id profile id
     * @param auth authorization header
     * @param sessionId session id header
     * @param pin the new account pin
     * @return {@link Observable} of type {@link Void} 
     */
	@PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/account/pin.json")
	@Headers("Content-Type:application/json")
	Observable<Void> updateAccountPin(
			@Path("profile_id") String profile_id,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId, 
			@Body AccountPin pin
    );
	
	/**
     * Updates Account PIN
     * @param profile_id profile id
     * @param auth authorization header
     * @param sessionId session id header
     * @param pin the new account pin
     * @return {@link Observable} of type {@link Void} 
     */
	@PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/account/pin.json")
	@Headers("Content-Type:application/json")
	Observable<Void> updateAccountPin(
			@Header("x-app-options") String appOptionsparam,
			@Path("profile_id") String profile_id,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId, 
			@Body AccountPin pin
    );
	
	/**
     * Updates Account parental controls
     * @param profile_id profile id
     * @param auth authorization header
     * @param sessionId session id header
     * @param request parental control settings
     * @return {@link Observable} of type {@link Void} 
     */
	@PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/account/parental_control.json")
	@Headers("Content-Type:application/json")
	Observable<Void> updateParentalControls(
			@Path("profile_id") String profile_id,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId, 
			@Body ParentalControl request
    );
	
	/**
     * Updates Account parental controls
     * @param profile_id profile id
     * @param auth authorization header
     * @param sessionId session id header
     * @param request parental control settings
     * @return {@link Observable} of type {@link Void} 
     */
	@PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/account/parental_control.json")
	@Headers("Content-Type:application/json")
	Observable<Void> updateParentalControls(
			@Header("x-app-options") String appOptionsparam,
			@Path("profile_id") String profile_id,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId, 
			@Body ParentalControl request
    );
    
    /**
     * Updates Account details
     * @param profile_id profile id
     * @param auth authorization header
     * @param sessionId session id header
     * @param request account details to update
     * @return {@link Observable} of type {@link Void}
     */
	@PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/account.json")
	@Headers("Content-Type:application/json")
	Observable<Void> updateAccount(
			@Path("profile_id") String profile_id,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Body AccountUpdate request
    );
    
    /**
     * Updates Account details
     * @param profile_id profile id
     * @param auth authorization header
     * @param sessionId session id header
     * @param request account details to update
     * @return {@link Observable} of type {@link Void}
     */
	@PUT("core/v5/accounts/{carrierproductversion}/{profile_id}/account.json")
	@Headers("Content-Type:application/json")
	Observable<Void> updateAccount(
			@Header("x-app-options") String appOptionsparam,
			@Path("profile_id") String profile_id,
			@Header("Authorization") String auth,
			@Header("x-symerex-sid") String sessionId,
			@Body AccountUpdate request
    );
}
