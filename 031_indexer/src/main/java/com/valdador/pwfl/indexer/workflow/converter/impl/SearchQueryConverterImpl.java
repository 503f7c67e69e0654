/*
 * Turns an ElasticSearchModel into one Elasticsearch bool query. Its must clauses hold one clause
 * per non-null value model, taken from the process, activity and variable lists in that order. A
 * range value becomes a range query with inclusive bounds. Any other value becomes match or
 * wildcard clauses: several positive terms are alternatives, a single term is required, and each
 * negated term is wrapped in must_not and required. Unsupported operators, search types or term
 * counts throw IllegalArgumentException.
 */
package com.valdador.pwfl.indexer.workflow.converter.impl;

import co.elastic.clients.elasticsearch._types.FieldValue;
import co.elastic.clients.elasticsearch._types.query_dsl.Operator;
import co.elastic.clients.elasticsearch._types.query_dsl.Query;
import co.elastic.clients.elasticsearch._types.query_dsl.QueryBuilders;
import co.elastic.clients.json.JsonData;

import com.valdador.pwfl.elastic.search.model.ElasticSearchModel;
import com.valdador.pwfl.elastic.search.model.ElasticSearchOperator;
import com.valdador.pwfl.elastic.search.model.ElasticSearchSingleTerm;
import com.valdador.pwfl.elastic.search.model.ElasticSearchType;
import com.valdador.pwfl.elastic.search.model.ElasticValueSearchModel;
import com.valdador.pwfl.indexer.workflow.converter.SearchQueryConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class SearchQueryConverterImpl implements SearchQueryConverter {

    @Override
    public Query convert(ElasticSearchModel elasticSearchModel) {
        // If no clause was produced, the result is a bool with no clauses, which Elasticsearch
        // treats as matching every document.
        return createAndQuery(getQueries(elasticSearchModel));
    }

    private List<Query> getQueries(ElasticSearchModel elasticSearchModel) {
        List<Query> queries = new ArrayList<>();

        resolveValuesModel(elasticSearchModel.getProcess(), queries);
        resolveValuesModel(elasticSearchModel.getActivity(), queries);
        resolveValuesModel(elasticSearchModel.getVariables(), queries);

        return queries;
    }

    private void resolveValuesModel(List<ElasticValueSearchModel> values, List<Query> queries) {
        // A null or empty list adds no clauses.
        if (CollectionUtils.isEmpty(values)) {
            return;
        }

        for (ElasticValueSearchModel value : values) {
            if (Objects.isNull(value)) {
                continue;
            }

            if (value.isRange()) {
                queries.add(resolveRangeQuery(value.getName(), value.getTerms()));
            } else {
                resolveNoneRangeQuery(value, queries);
            }
        }
    }

    private Query resolveRangeQuery(String fieldName, List<ElasticSearchSingleTerm> terms) {
        // With two terms, GT becomes the lower bound and LT the upper bound, both inclusive. For
        // example, GT 10 and LT 20 give 10 <= field <= 20. Two terms with the same operator fail
        // in getRangeQueryValue.
        if (terms.size() == 2) {
            return QueryBuilders.range().field(fieldName)
                    .gte(JsonData.of(getRangeQueryValue(terms, ElasticSearchOperator.GT)))
                    .lte(JsonData.of(getRangeQueryValue(terms, ElasticSearchOperator.LT)))
                    .build()._toQuery();
        } else if (terms.size() == 1) {
            ElasticSearchSingleTerm term = terms.get(0);
            ElasticSearchOperator searchOperator = term.getElasticSearchOperator();
            if (searchOperator.equals(ElasticSearchOperator.GT)) {
                return QueryBuilders.range().field(fieldName)
                        .gte(JsonData.of(term.getValue()))
                        .build()._toQuery();
            }
            if (searchOperator.equals(ElasticSearchOperator.LT)) {
                return QueryBuilders.range().field(fieldName)
                        .lte(JsonData.of(term.getValue()))
                        .build()._toQuery();
            } else {
                throw new IllegalArgumentException("Unsupported elastic range query operator: " + searchOperator.toString());
            }
        } else {
            // Zero terms, or three or more, are rejected.
            throw new IllegalArgumentException("Unsupported elastic range query number of terms: " + terms.size());
        }
    }


    /**
     * Example: terms [a, b] and negated term [c] give must(should(a, b), must(must_not(c))).
     * Because the inner should bool has no must, at least one of a or b has to match.
     */
    private void resolveNoneRangeQuery(ElasticValueSearchModel value, List<Query> queries) {
        List<ElasticSearchSingleTerm> terms = value.getTerms();
        List<ElasticSearchSingleTerm> negatedTerms = value.getNegatedTerms();

        Query orQuery = null;
        Query andQuery = null;

        if (CollectionUtils.isNotEmpty(terms)) {
            List<Query> termsQueries = terms.stream()
                    .map(term -> resolveSingleTerm(value.getName(), value.isIgnoreCase(), term))
                    .collect(Collectors.toList());

            // A single term is put under must so that it is required. Several terms go under
            // should, so any one of them is enough.
            if (terms.size() == 1) {
                andQuery = createAndQuery(termsQueries);
            } else {
                orQuery = createOrQuery(termsQueries);
            }
        }

        if (CollectionUtils.isNotEmpty(negatedTerms)) {
            Query negatedQuery = createAndQuery(negatedTerms.stream()
                    .map(term -> resolveNegation(value.getName(), value.isIgnoreCase(), term))
                    .collect(Collectors.toList()));
            // Negated terms are ANDed with the single required term, if there is one.
            andQuery = Objects.nonNull(andQuery) ? createAndQuery(Arrays.asList(andQuery, negatedQuery)) : negatedQuery;
        }

        if (Objects.nonNull(orQuery) && Objects.nonNull(andQuery)) {
            queries.add(createAndQuery(Arrays.asList(orQuery, andQuery)));
        } else if (Objects.nonNull(orQuery) || Objects.nonNull(andQuery)) {
            queries.add(Objects.nonNull(orQuery) ? orQuery : andQuery);
        }
    }

    private Query createAndQuery(List<Query> queries) {
        return QueryBuilders.bool().must(queries).build()._toQuery();
    }

    private Query createOrQuery(List<Query> queries) {
        return QueryBuilders.bool().should(queries).build()._toQuery();
    }

    /**
     * Only the first term with the requested operator is used; later duplicates are ignored.
     */
    private String getRangeQueryValue(List<ElasticSearchSingleTerm> terms, ElasticSearchOperator searchOperator) {
        ElasticSearchSingleTerm rangeQueryTerm = terms.stream()
                .filter(term -> term.getElasticSearchOperator().equals(searchOperator))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unsupported elastic range query operator: " + searchOperator));

        return rangeQueryTerm.getValue();
    }

    private Query resolveNegation(String fieldName, boolean ignoreCase, ElasticSearchSingleTerm term) {
        return QueryBuilders.bool()
                .mustNot(resolveSingleTerm(fieldName, ignoreCase, term))
                .build()
                ._toQuery();
    }

    private Query resolveSingleTerm(String fieldName, boolean ignoreCase, ElasticSearchSingleTerm term) {
        ElasticSearchType searchType = term.getElasticSearchType();
        switch (searchType) {
            // The match query analyzes the value, and Operator.And requires every resulting token.
            // For example, "open order" matches only documents containing both tokens. The
            // ignoreCase flag is not used here.
            case EXACT:
                return QueryBuilders.match()
                        .field(fieldName)
                        .query(FieldValue.of(term.getValue()))
                        .operator(Operator.And)
                        .build()
                        ._toQuery();
            // The pattern is matched against the ".keyword" subfield, so it applies to the whole
            // stored value. ignoreCase controls whether letter case matters.
            case WILDCARD:
                return QueryBuilders.wildcard()
                        .field(fieldName + ".keyword")
                        .caseInsensitive(ignoreCase)
                        .wildcard(term.getValue())
                        .build()
                        ._toQuery();
            case REGEXP:
                //TODO to implement
                return QueryBuilders.match()
                        .field(fieldName + ".keyword")
                        .query(FieldValue.of(""))
                        .build()
                        ._toQuery();
            default:
                throw new IllegalArgumentException("Unsupported elastic search type " + searchType);
        }
    }
}
