package melnevex.libv3.service.catalog;

import java.util.List;

import t.a0.s_2;

/**
 * Lists repositories for the user put into the {user} path segment.
 */
public interface RepoApi {
    @t.a0.f_2("users/{user}/repos")
    t.d_2<List<String>> listRepos(@s_2("user") String user);
}
