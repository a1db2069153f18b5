/*
 * Retrofit endpoint; the user argument fills the {user} segment and the reply decodes as strings.
 */
package melnevex.libv3.service.catalog;

import java.util.List;

import retrofit2.http.Path;

public interface RepoApi {
    @retrofit2.http.GET("users/{user}/repos")
    retrofit2.Call<List<String>> listRepos(@Path("user") String user);
}
