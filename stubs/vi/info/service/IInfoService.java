// Stand-in for the outside library vi.info.service (not served by any registry): IInfoService, written from its callers.
package vi.info.service;

/**
 * The service type of info views: services that post messages for the user. Specific info
 * services extend it with their posting methods.
 */
public interface IInfoService {
}
